/*
 * Bottom sheet listing the coupons an order used. The coupons arrive as a Serializable list under
 * the "data" argument. onViewCreated copies them into list, which the lazily built adapter holds,
 * and then binds that adapter to the RecyclerView. Tapping outside or the close button dismisses
 * it.
 */
package com.dalledor.passenger.ui.coupon.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.kt.baselib.fragment.BaseDialogFragment
import com.dalledor.passenger.R
import com.dalledor.passenger.models.OrderCouponBean
import com.dalledor.passenger.ui.coupon.adapter.OrderCouponAdapter
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.wrapContent

/**
 * Bottom dialog listing the coupons an order used, from the "data" argument (a list of
 * OrderCouponBean), each with its title and the amount it took off.
 */
class OrderCouponListDialog : BaseDialogFragment<String>() {
    /**
     * The adapter keeps this same list object, so the list is refilled in place rather than
     * replaced.
     */
    var list: ArrayList<OrderCouponBean> = arrayListOf()
    val adapter by lazy { OrderCouponAdapter(list) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.setLayout(matchParent, wrapContent)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_order_coupon_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Cleared first so that a recreated view does not show the coupons twice.
        list.clear()
        @Suppress("UNCHECKED_CAST")
        (arguments?.getSerializable("data") as List<OrderCouponBean>?)?.let {
            list.addAll(it)
        }
        val recycle = requireView().findViewById<RecyclerView>(R.id.dialog_order_coupon_list_recycle)
        recycle.layoutManager = LinearLayoutManager(activity)
        recycle.adapter = adapter
        requireView().findViewById<TextView>(R.id.dialog_order_coupon_list_close).onClick {
            dismissAllowingStateLoss()
        }
    }

}
