package cn.kt.baselib.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cn.kt.baselib.R
import cn.kt.baselib.fragment.BaseDialogFragment

/**
 * 底部选择：拍照（0）、从相册选择（1）、取消（2）。
 * 返回键或点外部取消时同样回调 2，调用方据此结束等待中的选择。
 */
class SelectPhotoTPDialig : BaseDialogFragment<String>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_select_photo, container, false)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setGravity(Gravity.BOTTOM)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.select_photo_camera).setOnClickListener { choose(0, "拍照") }
        view.findViewById<TextView>(R.id.select_photo_album).setOnClickListener { choose(1, "从相册选择") }
        view.findViewById<TextView>(R.id.select_photo_cancel).setOnClickListener { choose(2, "取消") }
    }

    private fun choose(which: Int, item: String) {
        dialogListener?.onClick(which, item)
        dismissAllowingStateLoss()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        dialogListener?.onClick(2, "取消")
    }
}
