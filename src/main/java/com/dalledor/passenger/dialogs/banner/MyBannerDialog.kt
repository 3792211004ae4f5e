/*
 * Shows a centred dialog that cannot be cancelled and holds a swipeable carousel of coupons. The
 * coupon list is read from the "data" argument in onViewCreated and passed to MyBannerAdapter.
 * Tapping a page sends onClick(1, coupon) to dialogListener and then closes the dialog. The left
 * and right arrows step one page, and they are hidden when there are fewer than two coupons. The
 * cancel text only closes the dialog.
 */
package com.dalledor.passenger.dialogs.banner

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.kt.baselib.fragment.BaseDialogFragment
import cn.kt.baselib.utils.gone
import com.dalledor.passenger.R
import com.dalledor.passenger.models.CouponInfoBean
import com.youth.banner.Banner
import com.youth.banner.indicator.RoundLinesIndicator
import com.youth.banner.listener.OnBannerListener
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.wrapContent

class MyBannerDialog : BaseDialogFragment<CouponInfoBean>() {

    /**
     * This stays null when the arguments lack "data", and the adapter is then given null.
     */
    var data: MutableList<CouponInfoBean>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This runs after the dialog's window exists, so the size and gravity are applied to a
        // real window.
        dialog?.window?.setLayout(wrapContent, wrapContent)
        dialog?.window?.setGravity(Gravity.CENTER)
        // The back key and outside touches are ignored, so the dialog closes only through the
        // cancel text or a banner tap.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_banner, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (arguments != null && arguments?.containsKey("data") == true) {
            data = arguments?.getParcelableArrayList("data")
        }
        val banner=requireView().findViewById<Banner<CouponInfoBean, MyBannerAdapter>>(R.id.dialog_banner_banner)
        banner.apply {
            // Binds the banner to this fragment's lifecycle, so its looping follows the fragment
            // starting and stopping.
            addBannerLifecycleObserver(this@MyBannerDialog)
            setBannerRound(20F)
            setIndicator(RoundLinesIndicator(context), false)
            setAdapter(MyBannerAdapter(data))
            setOnBannerListener(object : OnBannerListener<CouponInfoBean>{
                override fun OnBannerClick(data: CouponInfoBean, position: Int) {
                    dialogListener?.apply {
                        // The code 1 marks a banner-page tap for the listener, and the tapped
                        // coupon is passed with it.
                        onClick(1, data)
                    }
                    // dismissAllowingStateLoss does not throw if the host's state has already been
                    // saved.
                    dismissAllowingStateLoss()
                }
            })
        }
        // Covers null, empty and single-item lists: with at most one page there is nowhere to
        // step.
        if(data.isNullOrEmpty()||data!=null&&data?.size==1){
            requireView().findViewById<View>(R.id.dialog_banner_left).gone()
            requireView().findViewById<View>(R.id.dialog_banner_right).gone()
        }
        requireView().findViewById<View>(R.id.dialog_banner_left).onClick {
            // Moves by one from the current page, for example from page 3 to page 2.
            banner.setCurrentItem(banner.currentItem-1)
        }
        requireView().findViewById<View>(R.id.dialog_banner_right).onClick {
            banner.setCurrentItem(banner.currentItem+1)
        }
        requireView().findViewById<TextView>(R.id.dialog_banner_cancel).onClick {
            dismissAllowingStateLoss()
        }
    }
}
