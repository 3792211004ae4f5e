/*
 * Shows the signed-in passenger's profile and lets each field be edited, saving every change to
 * the server one field at a time. On start it fetches the profile once and fills the views. The
 * gender, birthday and email editors each end in updateInfo, which posts a single key/value pair
 * and refreshes only that field's view once the server accepts it. A new avatar goes through
 * picker, cropper and upload, chained through onActivityResult, before it reaches updateInfo.
 * Returning from the certification web page re-fetches the passenger record, updates the
 * verification labels and rewrites the cached profile in MMKV.
 */
package com.dalledor.passenger.ui.mine.user

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import cn.kt.baselib.activity.CropImageActivity
import cn.kt.baselib.activity.SelectPhotoDialog
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.activity.WebViewActivity
import cn.kt.baselib.dialog.InputDialog
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.getDate
import cn.kt.baselib.utils.getDateNextYear
import cn.kt.baselib.utils.parserTime
import cn.kt.baselib.utils.toTime
import cn.kt.baselib.view.CustomDatePicker
import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.dialogs.SelectSexDialog
import com.dalledor.passenger.models.LoginBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.event.HeadImageBean
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.utils.Const
import com.dalledor.passenger.utils.toRequestBody
import com.tencent.mmkv.MMKV
import java.io.File
import kotlinx.android.synthetic.main.activity_userinfo.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.support.v4.withArguments

class UserInfoActivity : TitleActivity() {
    /**
     * Path of the cropped image, set from the cropper's result and read by setHead, so it must be
     * assigned before setHead runs.
     */
    var headPath: String? = null
    /**
     * Request codes that onActivityResult uses to tell the three returning screens apart, so they
     * must stay distinct.
     */
    val START_PHOTO = 1000
    val START_CROPIMAGE = 1001
    val AC_USERCERTIFICATION = 1002

    /**
     * Each value is both the field name sent to the update endpoint and the case matched in
     * updateInfo's success handler, so changing one changes both the request and which view
     * refreshes.
     */
    var KEY_GENDER = "gender"
    var KEY_AVATAR = "avatar"
    var KEY_BIRTHDAY = "birthday"
    var KEY_EMAIL = "email"


    /**
     * initView first sets labels from the local cache, and initData then overwrites the profile
     * views asynchronously when the fetch returns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_userinfo)
        setTitleBackground(R.color.color_6ab, R.color.color_33)
        initView()
        initClicl()
        initData()
    }

    /**
     * Posts an empty body, so the server chooses the profile, presumably by the session token.
     */
    private fun initData() {
        val body = mapOf<String, String>()
        Api.get().post("passenger/information/getInfo", body).defaultScheduler()
            .subscribe(object : RespSubscriber<LoginBean>(this, true) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                }

                override fun onSuccess(t: Resp<LoginBean>?, msg: String?) {
                    if (t?.data != null) {
                        ac_user_head.setImageURI(t.data?.avatar)
                        ac_user_name.text = t.data?.nickName
                        // Only the codes "1" and "2" map to a gender label. Any other value,
                        // including null, shows the prompt text instead.
                        var gender: String =
                            if (t.data?.gender == "1") "男" else if (t.data?.gender == "2") "女" else "请选择您的性别"
                        ac_user_sex.setText(gender)
                        // Birthday and email are written only when non-empty, so an empty value
                        // leaves the layout's default text in place.
                        if (!t.data?.birthday.isNullOrEmpty()) {
                            ac_user_birthday.setText(toTime(t.data?.birthday, "yyyy-MM-dd"))
                        }
                        if (!t.data?.email.isNullOrEmpty()) {
                            ac_user_email.setText(t.data?.email ?: "")
                        }

                    }
                }
            })
    }

    /**
     * Every editor ends in updateInfo or in the avatar result chain, so views change only after a
     * server round trip.
     */
    private fun initClicl() {
        ac_user_head.onClick {
            startActivityForResult<SelectPhotoDialog>(START_PHOTO)
        }
        ac_user_sex.onClick {
            val dialog = SelectSexDialog()
            // Only choices 1 and 2 send an update. Any other `which` value sends nothing.
            dialog.setDialogListener { which, result ->
                when (which) {
                    1 -> {
                        updateInfo(KEY_GENDER, "1")
                    }
                    2 -> {
                        updateInfo(KEY_GENDER, "2")
                    }
                }
            }
            dialog.show(supportFragmentManager, "sex")
        }
        ac_user_birthday.onClick {
            setTimeDialog()
        }
        ac_user_email.onClick {
            setEmailDialog()
        }
        ac_user_attestation.onClick {
            // A missing certification URL becomes "", which takes the else branch and shows the
            // hint toast.
            val isAuthentication = MyApplication.instance?.mAppBaseData?.userCertification?:""
            if (isAuthentication.isNotEmpty()) {
                val str: String
                // The cached token is appended as a query parameter. A URL that already contains
                // "?" gets "&token=…", and one without gets "?token=…". A missing token appends an
                // empty value.
                if (isAuthentication.contains("?"))
                    str = "&token=${MMKV.defaultMMKV().getString(Const.token, "") ?: ""}"
                else
                    str = "?token=${MMKV.defaultMMKV().getString(Const.token, "") ?: ""}"
                // With the request code fixed at 1002, the page is opened for a result, so coming
                // back from it triggers the refresh in onActivityResult.
                if (AC_USERCERTIFICATION != -1)
                    startActivityForResult<WebViewActivity>(
                        AC_USERCERTIFICATION,
                        "url" to "${isAuthentication}${str}"
                    )
                else {
                    startActivity<WebViewActivity>("url" to "${isAuthentication}${str}")
                }
            } else {
                Toast.makeText(this@UserInfoActivity, if (!isAuthentication.isNullOrEmpty()) "" else resources.getString(R.string.html_hint), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Only the dialog's `which` value 1 saves. The entered text is sent as the email through its
     * toString().
     */
    fun setEmailDialog() {
        val dialog = InputDialog()
        dialog.withArguments("title" to "填写邮箱", "hint" to "请填写您的邮箱", "right" to "保存")
        dialog.setDialogListener { which, result ->
            when (which) {
                1 -> {
                    updateInfo(KEY_EMAIL, result.toString())
                }
            }
        }
        dialog.show(supportFragmentManager, "email")
    }

    /**
     * 选择生日日期
     */
    fun setTimeDialog() {
        // 通过日期选择器选择日期
        val mDatePicker = CustomDatePicker(this, CustomDatePicker.ResultHandler { time ->
            updateInfo(KEY_BIRTHDAY, parserTime(time, "yyyy-MM-dd").toString())
        }, getDateNextYear(this, -60), getDate(this))
        // The picked time is reformatted by parserTime with "yyyy-MM-dd" and sent as the birthday.
        // The view shows it only after updateInfo succeeds.
        mDatePicker.showSpecificTime(false)
        mDatePicker.setIsLoop(false)
        mDatePicker.show(getDateNextYear(this, -30))
    }

    /**
     * A cached authentication flag of "1" gives the verified labels. Anything else, including a
     * missing value read as "", gives the unverified ones.
     */
    private fun initView() {
        tv_title.text = "个人资料"
        textView87.text = if (MMKV.defaultMMKV().getString(Const.isAuthentication, "") == "1") "已实名" else "未实名"
        ac_user_attestation.setText(if (MMKV.defaultMMKV().getString(Const.isAuthentication, "") == "1") "已认证" else "去认证")
    }

    /**
     * Uploads the image at headPath as a single multipart part named "file" with a generic binary
     * type. The upload response's data is then saved as the avatar value through updateInfo.
     */
    fun setHead() {
        val photo = File(headPath)
        val fbody = RequestBody.create(MediaType.parse("application/octet-stream"), photo)
        val part = MultipartBody.Part.createFormData("file", photo.name, fbody)
        val list = ArrayList<MultipartBody.Part>()
        list.add(part)
        Api.get().uploadFile("passenger/information/picture", list).defaultScheduler()
            .subscribe(object : RespSubscriber<String>(this, true) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                }

                override fun onSuccess(t: Resp<String>?, msg: String?) {
                    // The upload's returned data is embedded in a string and becomes the value
                    // sent for the avatar field.
                    updateInfo(KEY_AVATAR, "${t?.data}")
                }
            })
    }

    /**
     * Sends a one-entry JSON-style body built by toRequestBody, such as {"email": "…"}. On success
     * the view shows the locally sent value rather than the server's copy, except the avatar cache
     * and event, which use the returned record.
     */
    fun updateInfo(key: String, name: String) {
        val body = toRequestBody(mapOf(key to name))
        Api.get().post("passenger/information/update", body).defaultScheduler()
            .subscribe(object : RespSubscriber<LoginBean>(this, true) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                }

                override fun onSuccess(t: Resp<LoginBean>?, msg: String?) {
                    when (key) {
                        KEY_GENDER -> {
                            // Only "1" and "2" reach this branch from the gender dialog, so the
                            // else label stands for "2".
                            var str: String = if (name == "1") "男" else "女"
                            ac_user_sex.setText(str)
                        }
                        KEY_EMAIL -> {
                            ac_user_email.setText(name)
                        }
                        KEY_BIRTHDAY -> {
                            ac_user_birthday.setText(toTime(name, "yyyy-MM-dd"))
                        }
                        KEY_AVATAR -> {
                            ac_user_head.setImageURI(name)
                            // Caching the avatar and posting HeadImageBean let other screens show
                            // the new picture without refetching.
                            MMKV.defaultMMKV().encode(Const.avatar, t?.data?.avatar.toString())
                            EventBus.getDefault().post(HeadImageBean("${t?.data?.avatar}"))
                        }
                    }
                }
            })
    }

    /**
     * Chains picker to cropper to upload. A null Intent, for example after a cancel, stops the
     * picker and crop steps.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picker returns a file path under SelectPhotoDialog.PATH, which is forwarded to the
        // cropper as "uri".
        if (requestCode == START_PHOTO && data != null) {
            val uri = data.getStringExtra(SelectPhotoDialog.PATH)
            startActivityForResult<CropImageActivity>(
                START_CROPIMAGE,
                "uri" to uri,
                "mode" to 1
            )

        } else if (requestCode == START_CROPIMAGE && data != null) {
            // The cropper returns the cropped file's path under "data". Storing it first is what
            // lets setHead find the file.
            headPath = data.getStringExtra("data")
            setHead()
        } else if (requestCode == AC_USERCERTIFICATION) {
            // Runs on any return from the certification page, whatever the resultCode, fetching
            // the full passenger record from a different endpoint than initData.
            Api.get().post("passenger/passenger/info", mapOf<String, String>())
                .defaultScheduler()
                .subscribe(object : RespSubscriber<LoginBean>(this, true) {
                    override fun showToast(): Boolean {
                        return true
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        Log.e("utils", "code = $code , msg = $msg ")
                    }

                    override fun onSuccess(t: Resp<LoginBean>?, msg: String?) {
                        if (t?.data != null) {
                            if (t.data != null) {
                                // An isAuthentication of 1 in the response gives the verified
                                // label. Any other number gives the unverified one.
                                textView87.text =
                                    if (t.data!!.isAuthentication == 1) "已实名" else "未实名"
                            }
                            // This reads the flag from the refreshed record, so this label
                            // reflects the value returned by this refresh.
                            ac_user_attestation.setText(if (t.data?.isAuthentication == 1) "已认证" else "去认证")
                           // Overwrites the cached profile so other screens that read these keys
                           // see the refreshed record.
                           MMKV.defaultMMKV().encode(Const.id, t.data?.id)
                            MMKV.defaultMMKV().encode(Const.showId, t.data?.showId)
                            MMKV.defaultMMKV().encode(Const.phone, t.data?.phone)
                            MMKV.defaultMMKV().encode(Const.nickName, t.data?.nickName)
                            MMKV.defaultMMKV().encode(Const.avatar, t.data?.avatar)
                            MMKV.defaultMMKV().encode(Const.gender, t.data?.gender)
                            MMKV.defaultMMKV().encode(Const.birthday, t.data?.birthday)
                            MMKV.defaultMMKV().encode(Const.realName, t.data?.realName)
                            MMKV.defaultMMKV().encode(Const.idCard, t.data?.idCard)
                            MMKV.defaultMMKV().encode(Const.isLock, t.data?.isLock)
                            MMKV.defaultMMKV().encode(Const.easemobId, t.data?.easemobId)
                            MMKV.defaultMMKV().encode(Const.createTime, t.data?.createTime)
                            MMKV.defaultMMKV().encode(Const.easemobPwd, t.data?.easemobPwd)
                            MMKV.defaultMMKV().encode(Const.areaNo, t.data?.areaNo)
                            MMKV.defaultMMKV().encode(Const.balance, t.data?.balance)
                            // Stored as a string, so that initView's comparison with "1" matches
                            // the cached value on the next launch.
                            MMKV.defaultMMKV().encode(Const.isAuthentication, t.data?.isAuthentication.toString())
                        }
                    }
                })
        }
    }
}
