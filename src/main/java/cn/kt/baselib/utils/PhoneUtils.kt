/*
 * Masks, checks and dials phone numbers. callPhone only opens the dialer with the number filled
 * in; with isConfirm and a FragmentActivity it first shows CallPhoneDialog naming whom is called
 * and, when the bean has one, the masked number to call from. Fragment and top-level overloads
 * forward to the Context version.
 */
package cn.kt.baselib.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import cn.kt.baselib.dialog.CallPhoneDialog
import cn.kt.baselib.models.PhoneBean
import cn.kt.baselib.models.PhoneTypeEnum
import org.jetbrains.anko.support.v4.withArguments

/**
 * 手机号中间四位打码，如 138****1234；不足 11 位时原样返回
 */
fun String.hidePhone(): String {
    // Keeps the first 3 and last 4 characters: "12345678901" gives "123****8901"; longer strings
    // lose their middle too.
    if (length < 11) return this
    return "${substring(0, 3)}****${substring(length - 4)}"
}

/**
 * 11 位、以 1 开头的手机号
 */
fun String?.isValidPhone(): Boolean = this != null && Regex("^1\\d{10}$").matches(this)

/**
 * 拨打电话：isConfirm 为 true 时先弹 CallPhoneDialog 确认，再打开拨号界面（ACTION_DIAL，不直接呼出）
 */
fun Context.callPhone(desPhone: String?, isConfirm: Boolean = false, bean: PhoneBean? = null) {
    if (desPhone.isNullOrEmpty()) return
    // With isConfirm but a context that is not a FragmentActivity, such as the application, the
    // number is dialed without asking.
    if (isConfirm && this is FragmentActivity) {
        val dialog = CallPhoneDialog().withArguments(
            "msg" to callPhoneMsg(desPhone, bean),
            "left" to "取消",
            "right" to "呼叫"
        )
        // Dials only when the dialog reports which == 1; any other value just ends.
        dialog.setDialogListener { which, _ ->
            if (which == 1) dial(desPhone)
        }
        dialog.show(supportFragmentManager, "callPhone")
    } else {
        dial(desPhone)
    }
}

fun Fragment.callPhone(desPhone: String?, isConfirm: Boolean = false, bean: PhoneBean? = null) {
    activity?.callPhone(desPhone, isConfirm, bean)
}

@JvmName("callPhoneOf")
fun callPhone(act: Context, desPhone: String?, isConfirm: Boolean = false, bean: PhoneBean? = null) =
    act.callPhone(desPhone, isConfirm, bean)

@JvmName("callPhoneOf")
fun callPhone(act: Fragment, desPhone: String?, whetherStatistics: Boolean = false, type: PhoneBean? = null) =
    act.callPhone(desPhone, whetherStatistics, type)

private fun Context.dial(phone: String) {
    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
    // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
    if (this !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
}

/**
 * A DRIVER_PHONE bean with hidePhone "138****1234" gives 拨打司机电话, the number, then 请使用 138****1234
 * 拨打, each on its own line; a null bean or other type leaves who empty.
 */
private fun callPhoneMsg(phone: String, bean: PhoneBean?): String {
    val who = when (bean?.type) {
        PhoneTypeEnum.SERVICE_PHONE -> "平台客服"
        PhoneTypeEnum.DRIVER_PHONE -> "司机"
        PhoneTypeEnum.PASSENGER_PHONE -> "乘客"
        else -> ""
    }
    val from = if (bean?.hidePhone.isNullOrEmpty()) "" else "\n请使用 ${bean?.hidePhone} 拨打"
    return "拨打${who}电话\n$phone$from"
}
