/*
 * Shows a bottom-anchored dialog with the legal terms and privacy policy, rebranded with the app
 * name, and reports the user's choice through dialogListener: 1 for accept, 0 for close or cancel.
 * It shares the application-wide mAppBaseData with the rest of the app. The data is fetched from
 * the server when the view is created if missing, and again when the legal link is tapped while it
 * is still absent, and getData stores it through refreshData.
 */
package cn.kt.baselib.dialog

import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.kt.baselib.activity.WebViewActivity
import cn.kt.baselib.fragment.BaseDialogFragment
import cn.kt.baselib.utils.defaultScheduler
import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.AppBasicData
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.wrapContent

/**
 * 法律条款和隐私政策
 */
class LegalProvisionsAndPrivacyPoliciesDialog : BaseDialogFragment<String>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Full width and content height, pinned to the bottom; touching outside or pressing back
        // cannot dismiss it, so only the buttons close the dialog.
        dialog?.window?.setLayout(matchParent, wrapContent)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.dialog_legal_provisions_privacy_policies, container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val name: String = resources.getString(R.string.app_name)
        val dialog_kegal_title = requireView().findViewById<TextView>(R.id.dialog_kegal_title)
        dialog_kegal_title.text = name + "法律条款及隐私政策"

        val tv_text = requireView().findViewById<TextView>(R.id.tv_text)
        // Swaps every case-sensitive occurrence of a fixed product name in the layout's text for
        // the app name.
        tv_text.text = tv_text.text.toString().replace("省运专车", name, false)
        requireView().findViewById<TextView>(R.id.tv_close).setOnClickListener {
            dismissAllowingStateLoss()
        }

        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }

        requireView().findViewById<TextView>(R.id.tv_legal).setOnClickListener {
            // Without loaded data the tap only starts a fetch; the user has to tap again once it
            // arrives to open the agreement page.
            if (MyApplication.getInstance()?.mAppBaseData == null) {
                getData()
            } else {
                AnkoInternals.internalStartActivity(
                    requireActivity(), WebViewActivity::class.java, arrayOf(
                        "url" to MyApplication.getInstance()?.mAppBaseData?.userAgree,
                        "title" to "平台协议"
                    )
                )
            }
        }

        requireView().findViewById<TextView>(R.id.tv_ok).setOnClickListener {
            // Code 1 signals acceptance; the string argument carries nothing here.
            dialogListener?.onClick(1, "")
            dismissAllowingStateLoss()
        }

        // Setting a listener replaces the one set earlier on this view, so a tap on close reports
        // 0 and then dismisses.
        requireView().findViewById<TextView>(R.id.tv_close).onClick {
            dialogListener?.onClick(0, "")
            dismissAllowingStateLoss()
        }

        requireView().findViewById<TextView>(R.id.tv_cancel).onClick {
            dialogListener?.onClick(0, "")
            dismissAllowingStateLoss()
        }

        // Preloads the agreement data so the legal link can open directly later.
        if (MyApplication.getInstance()?.mAppBaseData == null) {
            getData()
        } else {
            refreshData((activity?.application as MyApplication).mAppBaseData)
        }
    }

    /**
     * A null argument returns early, so an empty response never clears previously cached data.
     */
    fun refreshData(data: AppBasicData?) {
        if (data == null) return
        MyApplication.getInstance()?.mAppBaseData = data
    }

    private fun getData() {
        // Posts an empty parameter map; a successful response is cached application-wide through
        // refreshData.
        Api.get().post("passenger/auth/dict", mapOf<String, String>())
            .defaultScheduler()
            .subscribe(object : RespSubscriber<AppBasicData>(this, true) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                }

                override fun onSuccess(t: Resp<AppBasicData>?, msg: String?) {
                    t?.data?.let { refreshData(it) }
                }

            })
    }
}
