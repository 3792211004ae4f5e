/*
 * Shows a list of MsgAndUpdateBean notices as an image carousel in a centred dialog that cannot be
 * cancelled. onViewCreated reads the list from the "data" argument and hands it to
 * PassengerImgListMsgAdapter. The left and right views step the banner, and the cancel view
 * dismisses the dialog. A tap on a banner item reports code 1 with that item to dialogListener,
 * and onDestroy reports code 0 with null.
 */
package com.dalledor.passenger.dialogs.imagesMsgDialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.kt.baselib.dialog.msgAndUpdate.MsgAndUpdateBean
import cn.kt.baselib.fragment.BaseDialogFragment
import cn.kt.baselib.utils.dip2px
import cn.kt.baselib.utils.gone

import com.dalledor.passenger.R
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.wrapContent

class ImgListMsgDialog : BaseDialogFragment<MsgAndUpdateBean>() {
    /*
         * 公告内容
        */
    var data: List<MsgAndUpdateBean>? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setStyle is called in onCreate because DialogFragment needs it before the dialog is
        // created.
        setStyle(STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.setLayout(wrapContent, wrapContent)
        dialog?.window?.setGravity(Gravity.CENTER)
        // Together with setCancelable(false), this leaves the cancel view as the only way to close
        // the dialog; outside taps and back do nothing.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.dialog_ps_imglist, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without a "data" argument, data stays null and the adapter receives null.
        if (arguments != null && arguments!!.containsKey("data")) {
            data = arguments?.getParcelableArrayList("data")
        }


        val banner = view.findViewById<Banner<MsgAndUpdateBean, PassengerImgListMsgAdapter>>(R.id.dialog_banner_banner).apply {
            addBannerLifecycleObserver(this@ImgListMsgDialog)
            setBannerRound(context.dip2px(13).toFloat())
            setIndicator(CircleIndicator(context), true)
            setAdapter(PassengerImgListMsgAdapter(data))
            setOnBannerListener(object : OnBannerListener<MsgAndUpdateBean> {
                override fun OnBannerClick(couponInfoBean: MsgAndUpdateBean, i: Int) {
                    dialogListener?.onClick(1, couponInfoBean)
                }
            })


        }

        // The arrow views are hidden when there are zero or one items; with two or more, both stay
        // visible.
        if (data != null && data?.isNotEmpty()!!) {
            if (data?.size == 1) {
                view.findViewById<View>(R.id.dialog_ps_imglist_left).gone()
                view.findViewById<View>(R.id.dialog_ps_imglist_right).gone()
            }
        } else {
            view.findViewById<View>(R.id.dialog_ps_imglist_left).gone()
            view.findViewById<View>(R.id.dialog_ps_imglist_right).gone()
        }

        view.findViewById<View>(R.id.dialog_ps_imglist_left).onClick {
            banner.currentItem = banner.currentItem - 1
        }

        view.findViewById<View>(R.id.dialog_ps_imglist_right).onClick {
            banner.currentItem = banner.currentItem + 1
        }

        view.findViewById<TextView>(R.id.dialog_banner_cancel).onClick {
            dismissAllowingStateLoss()
        }

    }

    override fun dismiss() {
        super.dismiss()
    }

    override fun onDestroy() {
        // Reporting here means every teardown path reaches the listener, including dismissal from
        // the cancel view.
        dialogListener?.onClick(0, null)
        super.onDestroy()
    }
}
