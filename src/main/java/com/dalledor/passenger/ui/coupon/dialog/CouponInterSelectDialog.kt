/*
 * Bottom-anchored dialog for picking order coupons from two lists, platform and company, which
 * re-prices the order on the server after each pick and reports the result when it closes.
 * Arguments fill both lists, the earlier selection, the base amount and the seat, route and line
 * ids. Each item tap goes to getCouponMoney, which updates selectUtils and calls getMoney.
 * getMoney posts the selected coupon ids and stores the returned amounts, and moneyShow then
 * redraws the totals. Both adapters share one selectUtils, so they work on a single selection
 * state, and onDestroyView passes that state to dialogListener.
 */
package com.dalledor.passenger.ui.coupon.dialog

import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.VISIBLE
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager

import cn.kt.baselib.fragment.BaseDialogFragment
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import cn.kt.baselib.widget.TextDrabaleView

import com.dalledor.passenger.R
import com.dalledor.passenger.models.CouponInfoBean
import com.dalledor.passenger.models.CouponInterSelectBean
import com.dalledor.passenger.models.InnerCouponPriceBean
import com.dalledor.passenger.models.InterCouponPriceBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.coupon.adapter.CouponInnerSelectAdapter
import com.dalledor.passenger.ui.coupon.utils.CouponInfoSelectUtils
import com.dalledor.passenger.utils.toRequestBody

import kotlinx.android.synthetic.main.dialog_coupon_interselect.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sdk27.coroutines.onClick

class CouponInterSelectDialog : BaseDialogFragment<CouponInterSelectBean>() {
    /**
     * Shared by both adapters and by getMoney, so a pick in either list changes the coupon ids
     * sent in the next price query.
     */
    var selectUtils = CouponInfoSelectUtils()
    /**
     * Coupons chosen earlier, read from the "selectData" argument and passed to
     * selectUtils.setMoney.
     */
    var haveSelect: ArrayList<CouponInfoBean> = arrayListOf()
    var seatIds: String? = ""
    var routerId: String? = ""
    var lineId: String? = ""
    var money: String? = ""
    /**
     * Shown totals as text. onSuccess overwrites them, and moneyShow resets them only when there
     * is no response and nothing is selected.
     */
    var countMoney: String = "0.00"
    var discountAmount: String = "0.00"
    var platformList: ArrayList<CouponInfoBean> = arrayListOf()
    var interList: ArrayList<CouponInfoBean> = arrayListOf()

    /**
     * Created lazily on first use, at the adapter assignment in onViewCreated, and wraps
     * platformList itself, so the clear/addAll refills show up in the list.
     */
    val platformAdapter: CouponInnerSelectAdapter by lazy {
        CouponInnerSelectAdapter(platformList, selectUtils)
    }

    val interAdapter: CouponInnerSelectAdapter by lazy {
        CouponInnerSelectAdapter(interList, selectUtils)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.let {
            // Runs here because the dialog window exists by this point. It makes the window full
            // width, 510dp high (converted to pixels) and pinned to the bottom.
            it.window?.setLayout(matchParent, requireActivity().dip(510))
            it.window?.setGravity(Gravity.BOTTOM)
            val arg = arguments
            // When "cancelable" is given, it controls both outside taps and the back key. Without
            // it, only outside-tap dismissal is turned on and setCancelable is left unchanged.
            if (arg != null && arg.containsKey("cancelable")) {
                val s = arg.getBoolean("cancelable")
                it.setCanceledOnTouchOutside(s)
                it.setCancelable(s)
            } else
                it.setCanceledOnTouchOutside(true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.dialog_coupon_interselect, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let { arg ->
            if (arg.containsKey("data")) {
                // The platform and company lists of the bean fill the two lists, with null lists
                // becoming empty through orEmpty. clear/addAll keeps the same list objects that
                // the adapters hold.
                val interPriceBean = arg.getParcelable<InterCouponPriceBean>("data")
                interPriceBean?.let {
                    platformList.clear()
                    platformList.addAll(it.platform.orEmpty())
                    interList.clear()
                    interList.addAll(it.company.orEmpty())
                }
                // This runs even when the parcelable is null, so a null bean hides both section
                // headers.
                if (interList.isEmpty())
                    gone(dialog_coupon_inter_select_inter)
                if (platformList.isEmpty())
                    gone(dialog_coupon_inter_select_platform)
            }

            if (arg.containsKey("selectData"))
                // Added before "money" is handled, so setMoney below already receives the earlier
                // selection.
                haveSelect.addAll(arg.getParcelableArrayList<CouponInfoBean>("selectData") ?: arrayListOf())
            if (arg.containsKey("money")) {
                money = arg.getDouble("money").toString()
                selectUtils.setMoney(money, haveSelect)
            }
            if (arg.containsKey("seatIds"))
                seatIds = arg.getString("seatIds")
            if (arg.containsKey("routerId"))
                routerId = arg.getString("routerId")
            if (arg.containsKey("lineId"))
                lineId = arg.getString("lineId")
        }
        dialog_coupon_inter_select_platform_recycle.layoutManager = LinearLayoutManager(activity)
        dialog_coupon_inter_select_platform_recycle.adapter = platformAdapter
        dialog_coupon_inter_select_inter_recycle.layoutManager = LinearLayoutManager(activity)
        dialog_coupon_inter_select_inter_recycle.adapter = interAdapter
        // Each header toggles its own list; see showListViwe.
        dialog_coupon_inter_select_platform.onClick {
            showListViwe(dialog_coupon_inter_select_platform)
        }
        dialog_coupon_inter_select_inter.onClick {
            showListViwe(dialog_coupon_inter_select_inter)
        }


        // 平台优惠
        platformAdapter.setOnItemClickListener { _, position ->
            platformAdapter.getItemData(position)?.let {
                // The tapped coupon is repriced along with the others already selected, and only
                // the adapter of the tapped list is refreshed afterwards.
                getCouponMoney(it, platformAdapter)
            }
        }

        // 运输公司优惠
        interAdapter.setOnItemClickListener { _, position ->
            interAdapter.getItemData(position)?.let {
                getCouponMoney(it, interAdapter)
            }
        }
        // First price query, using whatever selection setMoney left in selectUtils, so the totals
        // match the preselected coupons when the dialog opens.
        getMoney { s ->
            moneyShow(s)
        }

        activity_selectshort_next.onClick {
            // Closing is all the button does; the result is delivered from onDestroyView.
            dismissAllowingStateLoss()
        }

    }

    // 查询
    fun getCouponMoney(checkBean: CouponInfoBean?, adapter: CouponInnerSelectAdapter) {
        // The coupon is handed to selectUtils before the query, so its id is part of the request.
        selectUtils.select(checkBean)
        getMoney { s ->
            s ?: selectUtils.remove(checkBean)
            moneyShow(s)
            // The list is redrawn only after the response, so the item shows the final state,
            // including a rollback.
            adapter.notifyDataSetChanged()
        }
    }

    fun getMoney(next: (InnerCouponPriceBean?) -> Unit) {
        val listCoupon = arrayListOf<String>()
        // Only sysCouponId of each selected coupon is sent. With a null or empty selection, an
        // empty list is posted.
        selectUtils.selectList?.forEach { listCoupon.add(it.sysCouponId) }
        Api.get().post("passenger/order/inter/checkSysCouponAndAmount", mapOf(
                Pair("listCoupon", listCoupon),
                Pair("seatIds", seatIds),
                Pair("routerId", routerId),
                Pair("lineId", lineId)
        ).toRequestBody())
                .defaultScheduler()
                .subscribe(object : RespSubscriber<InnerCouponPriceBean>(this, false) {
                    override fun showToast(): Boolean = false

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        Log.e("utils", "code = $code , msg = $msg ")
                        // The error is shown only while coupons are selected, so a failed query
                        // with no selection stays silent. next(null) is called in both cases.
                        if (!selectUtils.selectList.isNullOrEmpty()) {
                            this@CouponInterSelectDialog.errorToast(msg)
                        }
                        next(null)
                    }

                    override fun onSuccess(resp: Resp<InnerCouponPriceBean>?, msg: String?) {
                        val responseData = resp?.data
                        countMoney = responseData?.afterDiscountAmount.toString()
                        discountAmount = responseData?.discountAmount.toString()
                        // The discounted amount comes back as a string and is parsed, for example
                        // "18.50" becomes 18.5. The base money is used when the field is absent.
                        selectUtils.money = (responseData?.afterDiscountAmount ?: money.toString()).toDouble()
                        // 设置抵消额
                        selectUtils.discountAmount = responseData?.discountAmount ?: ""
                        next.invoke(responseData)
                    }

                })
    }

    // 设置金额
    private fun moneyShow(data: InnerCouponPriceBean?) {
        // Both conditions must hold. If data is null but coupons remain selected, the earlier
        // countMoney and discountAmount are still displayed.
        if (data == null && selectUtils.selectList.isNullOrEmpty()) {
            countMoney = money.toString()
            discountAmount = "0.00"
            selectUtils.money = money.toString().toDouble()
            selectUtils.discountAmount = "0.00"
        }

        activity_selectshort_money.text = countMoney
        // For example, discountAmount "5.00" shows "优惠券-5.00元".
        activity_selectshort_couponPrice.text = "优惠券-$discountAmount" + "元"
        // Only the exact string "0" counts as no discount, so a value such as "0.00" is still
        // shown.
        if (data?.platformDiscountAmount != null && data.platformDiscountAmount != "0")
            dialog_coupon_inter_select_platform_coupon.text = "优惠-${data.platformDiscountAmount}元"
        else
            dialog_coupon_inter_select_platform_coupon.text = ""
        if (data?.companyDiscountAmount != null && data.companyDiscountAmount != "0")
            dialog_coupon_inter_select_inter_coupon.text = "优惠-${data.companyDiscountAmount}元"
        else
            dialog_coupon_inter_select_inter_coupon.text = ""
    }


    /**
     * Works as an accordion: opening one list closes the other if it is visible, and each header
     * arrow switches between the up and down icons to match.
     */
    fun showListViwe(view: View) {
        when (view.id) {
            dialog_coupon_inter_select_platform.id -> {
                if (dialog_coupon_inter_select_platform_recycle.visibility == VISIBLE) {
                    gone(dialog_coupon_inter_select_platform_recycle)
                    dialog_coupon_inter_select_image.setDrawable(resources.getDrawable(R.mipmap.icon_to_below2), TextDrabaleView.DrawablePlace.RIGHT)
                } else {
                    if (dialog_coupon_inter_select_inter_recycle.visibility == VISIBLE) {
                        gone(dialog_coupon_inter_select_inter_recycle)
                        dialog_coupon_inter_select_inter_image.setDrawable(resources.getDrawable(R.mipmap.icon_to_below2), TextDrabaleView.DrawablePlace.RIGHT)
                    }
                    visible(dialog_coupon_inter_select_platform_recycle)
                    dialog_coupon_inter_select_image.setDrawable(resources.getDrawable(R.mipmap.icon_to_top), TextDrabaleView.DrawablePlace.RIGHT)
                }
            }
            dialog_coupon_inter_select_inter.id -> {
                if (dialog_coupon_inter_select_inter_recycle.visibility == VISIBLE) {
                    gone(dialog_coupon_inter_select_inter_recycle)
                    dialog_coupon_inter_select_inter_image.setDrawable(resources.getDrawable(R.mipmap.icon_to_below2), TextDrabaleView.DrawablePlace.RIGHT)
                } else {
                    if (dialog_coupon_inter_select_platform_recycle.visibility == VISIBLE) {
                        gone(dialog_coupon_inter_select_platform_recycle)
                        dialog_coupon_inter_select_image.setDrawable(resources.getDrawable(R.mipmap.icon_to_below2), TextDrabaleView.DrawablePlace.RIGHT)
                    }
                    visible(dialog_coupon_inter_select_inter_recycle)
                    dialog_coupon_inter_select_inter_image.setDrawable(resources.getDrawable(R.mipmap.icon_to_top), TextDrabaleView.DrawablePlace.RIGHT)
                }
            }
        }
    }

    override fun onDestroyView() {
        // Reports code 0 with the displayed total text, the discount amount and the selected
        // coupons. It runs before super so the money view is still reachable.
        dialogListener?.onClick(0, CouponInterSelectBean(activity_selectshort_money.text.toString(), selectUtils.discountAmount.toString(), selectUtils.selectList))
        super.onDestroyView()
    }

}
