/*
 * Shows a bottom-anchored dialog where the passenger picks coupons from a list passed in the
 * arguments, re-prices the order after each pick, and returns the chosen coupons. onViewCreated
 * loads the "data", "selectData", "money" and "allMoney" arguments into list, haveSelect,
 * selectUtils and allMoney. Each item tap passes the bean to selectUtils.select, then
 * getCouponPriceInfo posts the selected record ids with allMoney; on a null result the bean is
 * removed again. Cancel restores every item's isSelect from haveSelect, while next hands
 * selectUtils.selectList to dialogListener with code 0.
 */
package com.dalledor.passenger.ui.coupon.dialog

import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import cn.kt.baselib.fragment.BaseDialogFragment
import cn.kt.baselib.utils.defaultScheduler
import com.dalledor.passenger.R
import com.dalledor.passenger.models.CouponInfoBean
import com.dalledor.passenger.models.InnerCouponPriceBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.coupon.adapter.CouponInnerSelectAdapter
import com.dalledor.passenger.ui.coupon.utils.CouponInfoSelectUtils
import com.dalledor.passenger.utils.toRequestBody
import kotlinx.android.synthetic.main.dialog_coupon_innerselect.view.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sdk27.coroutines.onClick

class CouponInnerSelectDialog : BaseDialogFragment<ArrayList<CouponInfoBean>>() {
    var selectUtils: CouponInfoSelectUtils = CouponInfoSelectUtils()
    var haveSelect: ArrayList<CouponInfoBean> = arrayListOf()
    var list: ArrayList<CouponInfoBean> = arrayListOf()
    /**
     * Lazy, so it wraps these same list and selectUtils instances; list is later refilled in
     * place, so the adapter sees the new contents without being rebuilt.
     */
    val adapter by lazy { CouponInnerSelectAdapter(list, selectUtils) }
    /**
     * Sent as the request amount and used as the fallback price when the response has no
     * discounted amount.
     */
    var allMoney: String? = "0.0"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The window fills the screen width, is 510dp tall and sits at the bottom.
        dialog?.window?.setLayout(matchParent, requireActivity().dip(510))
        dialog?.window?.setGravity(Gravity.BOTTOM)
        // Without a "cancelable" argument, only outside touches are disabled; setCancelable is not
        // called, so the dialog's default back-key cancelling stays.
        if (arguments != null && arguments?.containsKey("cancelable")!!) {
            val cancelable: Boolean = arguments?.getBoolean("cancelable") ?: true
            dialog?.setCanceledOnTouchOutside(cancelable)
            dialog?.setCancelable(cancelable)
        } else {
            dialog?.setCanceledOnTouchOutside(false)
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_coupon_innerselect, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (arguments != null && arguments!!.containsKey("data")) {
            val data = arguments?.getParcelableArrayList<CouponInfoBean>("data")
            // Cleared before filling so a second view creation does not duplicate entries, and the
            // list reference shared with the adapter stays the same.
            list.clear()
            data?.let {
                list.addAll(it)
            }
        }
        (if (arguments != null && arguments!!.containsKey("selectData")) {
            arguments?.getParcelableArrayList<CouponInfoBean>("selectData")
        } else {
            null
        })?.let {
            // The selection held on entry, which cancel falls back to.
            haveSelect.addAll(it)
        }
        if (arguments != null && arguments!!.containsKey("money")) {
            selectUtils.setMoney(arguments?.getString("money"), haveSelect)
        }

        if (arguments != null && arguments!!.containsKey("allMoney")) {
            allMoney = arguments?.getString("allMoney")
        }
        // A click on the list view itself, outside item handling, closes the dialog.
        view.dialog_order_coupon_recycle.onClick { dismissAllowingStateLoss() }
        view.dialog_order_coupon_recycle.layoutManager = LinearLayoutManager(activity)
        view.dialog_order_coupon_recycle.adapter = adapter


        adapter.setOnItemClickListener { _, position ->

            val bean = adapter.getItemData(position)
            selectUtils?.select(bean)
            // The bean is selected before the request so its record id is included in the priced
            // list.
            getCouponPriceInfo {
                // the selection is undone when the price request fails
                if (it == null) {
                    // A success response with null data also reaches this branch and undoes the
                    // pick.
                    selectUtils?.remove(bean)
                }
                adapter.notifyDataSetChanged()
            }

        }

        view.dialog_coupon_inner_select_cancel.onClick {
            list.forEach {
                // Matching uses CouponInfoBean equality against haveSelect, discarding every
                // change made in this session.
                it.isSelect = haveSelect.contains(it)
            }
            dismissAllowingStateLoss()
        }
        view.dialog_coupon_inner_select_next.onClick {
            dialogListener?.onClick(0,selectUtils.selectList)
            dismissAllowingStateLoss()
        }
    }

    /**
     * Collects sysCouponRecordId from each selected coupon and posts them with allMoney; next gets
     * null on error and the response data, possibly null, on success.
     */
    fun getCouponPriceInfo(next: (bean: InnerCouponPriceBean?) -> Unit) {
        val list = arrayListOf<String>()
        selectUtils.selectList?.forEach {
            list.add(it.sysCouponRecordId)
        }
        Api.get()
                .post("passenger/order/inner/calculation/cupon/amounts", mapOf("amount" to allMoney, "listCoupon" to list).toRequestBody())
                .defaultScheduler()
                .subscribe(object : RespSubscriber<InnerCouponPriceBean>(this, true) {
                    override fun showToast() = true
                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        Log.e("utils", "code = $code , msg = $msg ")
                        next.invoke(null)
                    }

                    override fun onSuccess(resp: Resp<InnerCouponPriceBean>?, msg: String?) {
                        resp?.data.run {
                            // For example, afterDiscountAmount "85.5" sets money to 85.5; if the
                            // data or that field is null, allMoney "100.0" gives 100.0.
                            selectUtils.money = (this?.afterDiscountAmount ?: "$allMoney").toDouble()
                            next.invoke(this)
                        }
                    }
                })
    }

}
