/*
 * Extension helpers shared across the app. They cover city-code folding, phone-number checks,
 * countdown timers, RxPermissions requests, confirm dialogs, number padding and formatting,
 * one-shot value animators, screen navigation and the exit sequence. Most helpers stand alone. The
 * exit sequence works in order: it calls closeBeforeAc and disconnect on the application instance,
 * then posts a logout whose LogoutSubscriber clears the stored token. It calls next without
 * waiting for that reply. isCityOpen reads the city list kept on MyApplication, so it returns null
 * until that list is filled.
 */
package com.dalledor.passenger.utils

import android.Manifest
import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager

import cn.kt.baselib.adapter.BaseRecyclerAdapter
import cn.kt.baselib.dialog.ConfirmDialog
import cn.kt.baselib.dialog.ConfirmNoTitleDialog
import cn.kt.baselib.utils.CountDownTimerExt
import cn.kt.baselib.utils.callPhone
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import cn.kt.baselib.view.SwipeRefreshRecyclerLayout

import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.application.disconnect
import com.dalledor.passenger.models.CityBean
import com.dalledor.passenger.models.OrderInfoBean
import com.dalledor.passenger.net.AccountLogoutHelper
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.ui.innerOrder.activity.InnerSelectAddressActivity
import com.tbruyelle.rxpermissions2.RxPermissions

import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.regex.Pattern

import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.support.v4.withArguments

/** Whether a link is a page of the app's own server, the only site the login token is added to. */
fun String.isOwnServer(): Boolean = Uri.parse(this).host == Uri.parse(Api.getUrl).host

/**
 * A new map is built on every call, and each listed code maps to the code it is folded onto.
 */
fun Any.getCityMapCode(): Map<String,String>{
    return mapOf("110100" to "110000", "110200" to "110000","120100" to "120000",
        "120200" to "120000","310100" to "310000","310200" to "310000","500100" to "500000","500200" to "500000")
}

/**
 * A listed code is swapped, so "310200" gives "310000"; any other code comes back unchanged.
 * checkNotNull cannot fail here, because containsKey has just matched a key whose value is not
 * null.
 */
fun Any.getCityMapCode(cityCode: String): String{
    return if (getCityMapCode().containsKey(cityCode)){
        checkNotNull(getCityMapCode().get(cityCode)) { "cityCode" }
    }else{
        cityCode
    }
}


/**
 * The pattern is compiled on every call, and an empty string never matches.
 */
fun String.isPhoneNO(): Boolean {
    // Needs exactly eleven digits starting with 1, with a second digit from 3 to 9.
    val pattern: Pattern = Pattern.compile("^1[3-9]\\d{9}$")
    return pattern.matcher(this).matches()
}

/**
 * 计时器倒数
 */
fun TextView.countDownTimer(
    millisInFuture: Long? = 59999,
    countDownInterval: Long? = 1000,
    str: String = "s后重新获取"
): CountDownTimer {
    // The timer is only built here; the caller must call start(). A null duration falls back to
    // 59999 ms, and a null interval to 1000 ms.
    return object : CountDownTimer(millisInFuture ?: 59999, countDownInterval ?: 1000) {
        override fun onFinish() {
            this@countDownTimer.isEnabled = true
            this@countDownTimer.text = "重新发送"
        }

        override fun onTick(millisUntilFinished: Long) {
            // Integer division plus one rounds up: 59999 ms left shows "60", and 999 ms shows "1".
            // The view stays disabled until onFinish re-enables it with the resend text.
            this@countDownTimer.text = "${millisUntilFinished / 1000 + 1}$str"
            this@countDownTimer.isEnabled = false
        }
    }
}

/**
 * 计时器倒数
 */
fun Any.countDownTimer(
    millisInFuture: Long? = 59999,
    countDownInterval: Long? = 1000,
    next: (Boolean, String) -> Unit
): CountDownTimerExt {

    // Uses the same rounding as the TextView version, but passes the seconds text to next with
    // false. The finish callback passes true.
    return object : CountDownTimerExt(millisInFuture ?: 59999, countDownInterval ?: 1000) {
        override fun onTimerFinish() {
            next(true, "倒计时结束")
        }

        @SuppressLint("SetTextI18n")
        override fun onTimerTick(millisUntilFinished: Long) {
            next(false,"${millisUntilFinished / 1000 + 1}")
        }
    }
}

@SuppressLint("CheckResult")
fun Activity.requestPermiss(hintStr: String,permissions: Array<String>,next: () -> Unit){
    // requestEachCombined emits once for all permissions, so next runs once and only when every
    // permission is granted.
    RxPermissions(this).requestEachCombined(*permissions).subscribe { permission ->
        when {
            permission.granted -> {
                // 用户已经同意该权限
                next()
            }
            // Both denial branches show the same hintStr toast, and neither calls next.
            permission.shouldShowRequestPermissionRationale -> {
                // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                Toast.makeText(this, hintStr, Toast.LENGTH_LONG).show()
            }
            else -> {
                // 用户拒绝了该权限，并且选中『不再询问』
                Toast.makeText(this, hintStr, Toast.LENGTH_LONG).show()
            }
        }
    }
}


/**
 * When the permission is already granted, nothing happens. Otherwise the explaining dialog comes
 * first, and the system request is only made after the positive button is pressed. A grant does
 * nothing further, and either kind of denial shows the same toast.
 */
@TargetApi(Build.VERSION_CODES.R)
fun Activity.checkBackgroundLocationPermissionAPI30(backgroundLocationRequestCode: Int) {
    // 检查后台定位权限
    val result = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    if (result == PackageManager.PERMISSION_GRANTED) {
        // 已有后台定位权限，无需处理
    } else {
        // 弹窗提示解释为什么要开通后台定位权限
        AlertDialog.Builder(this)
            .setTitle("定位后台权限请求" )
            .setMessage("应用切换到后台,需要使用位置信息来确保您能接收到附近的订单信息" )
            .setPositiveButton("确定" ) { i, _ ->
                RxPermissions(this).requestEach(Manifest.permission.ACCESS_BACKGROUND_LOCATION).subscribe { permission ->
                    when {
                        permission.granted -> {
                            // 用户已经同意该权限
                        }
                        permission.shouldShowRequestPermissionRationale -> {
                            // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                            Toast.makeText(this, "未获取到后台定位权限,应用切换到后台时可能接收不到订单信息", Toast.LENGTH_LONG).show()
                        }
                        else -> {
                            // 用户拒绝了该权限，并且选中『不再询问』
                            Toast.makeText(this, "未获取到后台定位权限,应用切换到后台时可能接收不到订单信息", Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
            .setNegativeButton("取消" ) { di, _ -> di.dismiss() }
            .create()
            .show()
    }
}


/**
 * showLeft is false and cancelable is false, so next runs for whatever button index the listener
 * reports.
 */
fun FragmentManager.showCancelOrder(text: String, title: String = "订单提醒", next: () -> Unit): ConfirmDialog {
    return ConfirmDialog().withArguments("cancelable" to false,"title" to title,"msg" to text.toString(),"showLeft" to false).apply {
        setDialogListener{ i, _ ->
            next()
        }
        show(this@showCancelOrder, "cd")
    }
}

fun Context.checkSinglePermission(permission: String): Boolean
        = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

/**
 * next runs only when the listener reports index 1; any other index does nothing here. All three
 * dialogs use the tag "cd".
 */
fun FragmentManager.showConfirmDialog(title: String, text: String, showLeft: Boolean? =true, left: String="取消", right: String="确认", next: () -> Unit): ConfirmDialog {
   return ConfirmDialog().withArguments("cancelable" to false,"title" to title.toString(),"msg" to text.toString(),"showLeft" to showLeft,"left" to left,"right" to right).apply {
       setDialogListener{ i, _ ->
           if (i == 1){
               next()
           }
       }
       show(this@showConfirmDialog, "cd")
   }
}

/**
 * Same as showConfirmDialog, but without a title argument.
 */
fun FragmentManager.showConfirmNoTitleDialog(text: String, showLeft: Boolean? =true, left: String="取消", right: String="确认", next: () -> Unit): ConfirmNoTitleDialog {
    return ConfirmNoTitleDialog().withArguments("cancelable" to false,"msg" to text.toString(),"showLeft" to showLeft,"left" to left,"right" to right).apply {
        setDialogListener{ i, _ ->
            if (i == 1){
                next()
            }
        }
        show(this@showConfirmNoTitleDialog, "cd")
    }
}

/**
 * 小于10，前补0
 */
fun Long.setTimeStr(): String{
    // Single digits get a leading zero: 7 becomes "07", and 12 stays "12".
    return if (this < 10) "0${this}" else this.toString()
}

fun Int.setTimeStr(): String{
    return if (this < 10) "0${this}" else this.toString()
}

fun String.MDAdd0(): String{
    // Padding depends only on length: "5" becomes "05", while "" and "123" are returned unchanged.
    return if (this.length == 1) "0${this}" else this.toString()
}

fun Any?.formatToDot0(num: String?, format: String = "0.00"): String {
    var str = "0.00"
    if (num != null && num != "null" && num.isNotEmpty() && num.toDouble() != 0.0 && num.toDouble() != -0.0){
        val decimalFormat = DecimalFormat(format)
        // HALF_DOWN sends exact ties downward: with format "0", "1.5" gives "1", while "1.6" gives
        // "2".
        decimalFormat.roundingMode = RoundingMode.HALF_DOWN
         str = decimalFormat.format(num.toDouble())
    }

    return str
}

/**
 * 是否开启定位权限
 */
internal fun Context.isLocationPermi(permission: String = Manifest.permission.ACCESS_FINE_LOCATION):Boolean{
    // The check is made for this process's pid and uid. Only PERMISSION_GRANTED gives true, so a
    // plain denial and an app-op denial both give false.
    return if (PermissionChecker.checkPermission(this, permission, android.os.Process.myPid(),
                    android.os.Process.myUid(), packageName) == PermissionChecker.PERMISSION_GRANTED){
        //有权限
        true
    }else{
        //无权限
        false
    }
}

fun SwipeRefreshRecyclerLayout.routeView(
    dataNullView: View,
    adapter: BaseRecyclerAdapter<*>?,
    mode: SwipeRefreshRecyclerLayout.Mode = SwipeRefreshRecyclerLayout.Mode.Top,
    onRefreshListener: SwipeRefreshRecyclerLayout.OnRefreshListener
) {
    // With a null adapter, the empty-data view keeps its current visibility. Otherwise it is shown
    // or hidden each time the adapter reports through isDataNull.
    adapter?.run {
        isDataNull {
            if (it) dataNullView.visible() else dataNullView.gone()
        }
    }
    setLayoutManager(LinearLayoutManager(context))
    setMode(mode)
    setOnRefreshListener(onRefreshListener)
    setAdapter(adapter)
}

/**
 * 属性动画 一次性
 * type-> 0 onStart , 1 onUpdate ,2 onEnd,
 */
fun Any.VAnimatorInt(start: Int = 0,end: Int = 100,time: Long = 300,next: (type: Int, value: Int) -> Unit):ValueAnimator{
    // The animator is not started here. Start sends (0, 0), each frame sends (1, value), and the
    // end sends (2, 0). A cancelled animator still reaches onAnimationEnd, so cancelling also
    // sends type 2.
    val animator = ValueAnimator.ofInt(start,end)
    animator.run {
        duration = time
        addUpdateListener {
            next(1,(it as ValueAnimator).animatedValue as Int)
        }
    }
    animator.addListener(object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator?) {

        }

        override fun onAnimationEnd(animation: Animator?) {
            next(2,0)
        }

        override fun onAnimationCancel(animation: Animator?) {

        }

        override fun onAnimationStart(animation: Animator?) {
            next(0,0)
        }
    })
    return animator
}

/**
 * 属性动画 一次性
 * type-> 0 onStart , 1 onUpdate ,2 onEnd,
 */
fun Any.VAnimatorFloat(start: Float = 0f,end: Float = 1f,time: Long = 300,next: (type: Int, value: Float) -> Unit): ValueAnimator {
    // Float version of VAnimatorInt, with the same event codes; the start and end callbacks pass
    // 0f.
    val animator = ValueAnimator.ofFloat(start,end)
    animator.run {
        duration = time
        addUpdateListener {
            next(1,(it as ValueAnimator).animatedValue as Float)
        }
    }
    animator.addListener(object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator?) {

        }

        override fun onAnimationEnd(animation: Animator?) {
            next(2,0f)
        }

        override fun onAnimationCancel(animation: Animator?) {

        }

        override fun onAnimationStart(animation: Animator?) {
            next(0,0f)
        }
    })
    return animator
}

/**
 * 联系乘客电话
 */
@SuppressLint("CheckResult")
internal fun Activity.callPassPhone(order: OrderInfoBean?){
    // The !! throws when order or its state is null. Only states above 2 go on to the phone call.
    if (order?.state!! > 2){
       RxPermissions(this).requestEach(Manifest.permission.CALL_PHONE).subscribe {
           // Dials secretPhone, and falls back to passengerPhone when secretPhone is null or
           // empty.
           callPhone(if (order?.secretPhone.isNullOrEmpty()) order?.passengerPhone else order?.secretPhone)
       }
    }else{
        Toast.makeText(this,"乘客未支付,无法联系乘客", Toast.LENGTH_SHORT).show()
    }
}


fun Context.exit(next: () -> Unit){
    // Each of the three steps is guarded by instance?, so without an application instance only
    // next runs.
    MyApplication.instance?.closeBeforeAc()

    MyApplication.instance?.run {
        disconnect()
    }

    MyApplication.instance?.run {
        val helper = AccountLogoutHelper()
        // The logout is posted with an empty map. The token is removed later, in LogoutSubscriber,
        // once the reply or an error arrives.
        Api.get().post("driver/driver/logout", mapOf())
            .defaultScheduler()
            .subscribe(LogoutSubscriber(true, helper, true, helper, true, this@exit))
    }
    // Runs straight after the request is subscribed, before the logout reply comes back.
    next()
}

/**
 * Scans every group's data list and returns the first entry whose code equals cityCode. The return
 * inside forEach leaves the whole function. It returns null when the list is null or nothing
 * matches, and a null cityCode matches only entries whose code is null.
 */
internal fun Context.isCityOpen(cityCode: String?): CityBean.CaityData? {
    MyApplication.openCityList?.run {
        this.forEach { city->
            city.data?.forEach { caityData ->
                if(caityData.code == cityCode){
                    return caityData
                }
            }
        }
    }
    return null
}

/**
 * 跳转选择页面
 */
fun Activity.startSelectActivity(code: Int, isStart: Boolean, isCallproxy: Boolean = false){
    // The picker receives the extras isReturn = true, isStart and isCallproxy. Its result comes
    // back to this activity under the given request code.
    startActivityForResult<InnerSelectAddressActivity>(code,"isReturn" to true,"isStart" to isStart,"isCallproxy" to isCallproxy)
}

/**
 * 跳转选择页面
 */
fun Fragment.startSelectActivity(code: Int, isStart: Boolean, isCallproxy: Boolean = false){
    // The intent is built from the host activity but started through the fragment, so the result
    // goes to the fragment's onActivityResult. requireActivity throws when the fragment is
    // detached.
    this.startActivityForResult(AnkoInternals.createIntent(this.requireActivity(),
        InnerSelectAddressActivity::class.java,arrayOf("isReturn" to true,"isStart" to isStart,"isCallproxy" to isCallproxy)),code)
}

/**
 * 判断APP是否安装
 */
fun Context.isAppInstall(PACKAGE_NAME:String):Boolean{
    var isInstal: Boolean
    try {
        // Only NameNotFoundException is caught: a found package gives true, and a missing one
        // prints the trace and gives false.
        packageManager.getPackageInfo(PACKAGE_NAME, PackageManager.GET_SIGNATURES)
        isInstal = true
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
        isInstal = false
    }
    return isInstal
}
