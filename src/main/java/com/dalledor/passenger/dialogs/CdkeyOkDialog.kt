/*
 * Shows a centred dialog that describes one coupon, passed as a Parcelable under the "data"
 * argument, and offers three buttons. onCreate sets a frameless fade style, onActivityCreated
 * sizes the window, onCreateView inflates the layout, and onViewCreated fills the texts and then
 * wires the clicks. initView and initClick each read the same "data" argument on their own.
 * Without it, the texts keep their layout values and the cancel button does nothing.
 */
package com.dalledor.passenger.dialogs

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cn.kt.baselib.fragment.BaseDialogFragment
import cn.kt.baselib.utils.SpanBuilder
import cn.kt.baselib.utils.screenWidth
import cn.kt.baselib.utils.toTime
import com.dalledor.passenger.R
import com.dalledor.passenger.models.CouponInfoBean
import com.dalledor.passenger.models.event.OpenRightBean
import com.dalledor.passenger.ui.coupon.activity.CouponInfoActivity
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.wrapContent

class CdkeyOkDialog : BaseDialogFragment<String>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The width is 85% of the screen, truncated by toInt. For example, a 1080 px screen gives
        // 918 px. The height wraps the content.
        val width = (screenWidth() * 0.85).toInt()
        dialog?.window?.setLayout(width, wrapContent)
        dialog?.window?.setGravity(Gravity.CENTER)
        // Only taps outside the window are blocked here, so the dialog is closed through its
        // buttons; this code does not change the dialog's cancelable flag otherwise.
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.dialog_cdkey_ok, container, false)

    /**
     * initView and initClick call requireView, which throws if there is no view yet, so they must
     * run here, after onCreateView has returned the inflated layout.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initClick()
    }

    private fun initView() {
        // Without the argument, every coupon text is left as the layout has it.
        if (arguments?.containsKey("data") == true) {
            val couponInfoBean = arguments?.getParcelable<CouponInfoBean>("data")
            requireView().findViewById<TextView>(R.id.dialog_cdkeyok_info_title).text =
                couponInfoBean?.couponTitle
            // An end time takes priority: when useEndTime is set, it is formatted as a
            // year/month/day date; only when it is null is the remaining-days text from
            // useValidDate shown.
            requireView().findViewById<TextView>(R.id.dialog_cdkeyok_info_time).text =
                if (couponInfoBean?.useEndTime != null) "${couponInfoBean?.useEndTime?.let {
                    it.toTime("yyyy/MM/dd")
                }}前使用" else "有效期剩余${couponInfoBean?.useValidDate}天"
            requireView().findViewById<TextView>(R.id.dialog_cdkeyok_info_type).text =
                when (couponInfoBean?.couponRange) {
                    1 -> "通用优惠卷"
                    2 -> "仅市内订单"
                    3 -> "仅跨城订单"
                    else -> "通用优惠卷"
                }
            // Each type fills both the strength line and the large money text. A couponType
            // outside 1 to 5, or null, leaves both TextViews unchanged.
            when (couponInfoBean?.couponType) {
                1 -> {//减去固定金额
                    requireView().findViewById<TextView>(R.id.dialog_cdkeyok_info_strength).text =
                        "满${couponInfoBean?.useLimitAmount}元减${couponInfoBean?.maxDeductionAmount}元"
                    val discount =
                        "${couponInfoBean?.maxDeductionAmount}元"
                    // The last character is the unit, so it is sized 14 and everything before it
                    // is sized 20. For example, "15元" has length 2: index 0 to 1 gets 20 and index
                    // 1 to 2 gets 14.
                    val discountSpannable =
                        SpanBuilder(discount)
                            .size(0, discount.length - 1, 20)
                            .size(
                                discount.length - 1,
                                discount.length,
                                14
                            )
                            .build()
                    requireView().findViewById<TextView>(R.id.dialog_cdkeyok_info_money).text =
                        discountSpannable
                }
                2 -> {//仅减免
                    requireView().findViewById<TextView>(R.id.dialog_cdkeyok_info_strength).text =
                        "减${couponInfoBean?.maxDeductionAmount}元"
                    val discount =
                        "${couponInfoBean?.maxDeductionAmount}元"
                    val discountSpannable =
                        SpanBuilder(discount)
                            .size(0, discount.length - 1, 20)
                            .size(
                                discount.length - 1,
                                discount.length,
                                14
                            )
                            .build()
                    requireView().findViewById<TextView>(R.id.dialog_cdkeyok_info_money).text =
                        discountSpannable
                }
                // Unlike types 1, 2 and 5, the large text here shows the discount value with the 折
                // unit rather than an amount, and the strength line adds the maxDeductionAmount
                // cap.
                3 -> {//降低xx折
                    requireView().findViewById<TextView>(R.id.dialog_cdkeyok_info_strength).text =
                        "满${couponInfoBean?.useLimitAmount}元享${couponInfoBean?.discount}折（最高减${couponInfoBean?.maxDeductionAmount}元）"
                    val discount =
                        "${couponInfoBean?.discount}折"
                    val discountSpannable =
                        SpanBuilder(discount)
                            .size(0, discount.length - 1, 20)
                            .size(
                                discount.length - 1,
                                discount.length,
                                14
                            )
                            .build()
                    requireView().findViewById<TextView>(R.id.dialog_cdkeyok_info_money).text =
                        discountSpannable
                }
                // Type 4 is the same as type 3 but omits the useLimitAmount threshold from the
                // strength line.
                4 -> {//降低xx折（最高）
                    requireView().findViewById<TextView>(R.id.dialog_cdkeyok_info_strength).text =
                        "享${couponInfoBean?.discount}折（最高减${couponInfoBean?.maxDeductionAmount}元）"
                    val discount =
                        "${couponInfoBean?.discount}折"
                    val discountSpannable =
                        SpanBuilder(discount)
                            .size(0, discount.length - 1, 20)
                            .size(
                                discount.length - 1,
                                discount.length,
                                14
                            )
                            .build()
                    requireView().findViewById<TextView>(R.id.dialog_cdkeyok_info_money).text =
                        discountSpannable
                }
                // Type 5 shows only the cap, both in the strength line and as the large amount.
                5 -> {
                    requireView().findViewById<TextView>(R.id.dialog_cdkeyok_info_strength).text =
                        "最高减免${couponInfoBean?.maxDeductionAmount}元"
                    val discount =
                        "${couponInfoBean?.maxDeductionAmount}元"
                    val discountSpannable =
                        SpanBuilder(discount)
                            .size(0, discount.length - 1, 20)
                            .size(
                                discount.length - 1,
                                discount.length,
                                14
                            )
                            .build()
                    requireView().findViewById<TextView>(R.id.dialog_cdkeyok_info_money).text =
                        discountSpannable
                }
            }
        }
    }

    private fun initClick() {
        // dismissAllowingStateLoss avoids the IllegalStateException that a plain dismiss throws
        // once the host's state has been saved.
        requireView().findViewById<TextView>(R.id.dialog_cdkey_close).onClick {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.dialog_cdkey_next).onClick {
            // The event goes to the default EventBus before the dialog closes, and the dialog does
            // nothing else itself.
            EventBus.getDefault().post(OpenRightBean())
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.dialog_cdkey_cancel).onClick {
            // The argument is read again here rather than shared with initView. Without "data", a
            // tap neither opens anything nor dismisses the dialog.
            if (arguments?.containsKey("data") == true) {
                val couponInfoBean = arguments?.getParcelable<CouponInfoBean>("data")
                // CouponInfoActivity receives isGet as false plus the coupon's id and recordId,
                // either of which may be null if the parcel held nulls.
                requireActivity().startActivity<CouponInfoActivity>(
                    "isGet" to false,
                    "Id" to couponInfoBean?.id,
                    "recordId" to couponInfoBean?.recordId
                )
                dismissAllowingStateLoss()
            }
        }
    }

}
