/*
 * Lets the user enter another rider's phone and name for a proxy-called ride, either typed, picked
 * from the device contacts or taken from a server-side history list, and then choose a start
 * address, end address and departure time. isInner selects one of two order builders and one of
 * two sets of server endpoints. Every choice is written onto the shared utils bean: the passenger,
 * the time from SelectTimeDialog, and the addresses from sticky MapPoiAddressBean events handled
 * by initLocation. When isInner and isSelectAddress are both set, confirming stores the passenger
 * and returns RESULT_OK at once. Otherwise it slides from the input panel to the address panel.
 */
package com.dalledor.passenger.ui.callproxy

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.Slide
import androidx.transition.TransitionManager

import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.hidePhone
import cn.kt.baselib.utils.isValidPhone
import cn.kt.baselib.utils.log
import cn.kt.baselib.utils.visible

import com.dalledor.passenger.R
import com.dalledor.passenger.dialogs.selectTime.SelectTimeDialog
import com.dalledor.passenger.models.CallProxyPassengerBean
import com.dalledor.passenger.models.CreateOrderBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.SearchAddressBean
import com.dalledor.passenger.models.event.InterCreateOrderOkBean
import com.dalledor.passenger.models.event.MapPoiAddressBean
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.callproxy.adapter.AddPassengersAdapter
import com.dalledor.passenger.ui.innerOrder.activity.InnerSelectAddressActivity
import com.dalledor.passenger.ui.interOrder.activity.InterSelectAddressActivity
import com.dalledor.passenger.ui.interOrder.activity.InterSelectCityActivity
import com.dalledor.passenger.utils.toRequestBody
import com.dalledor.passenger.utils.createOrder.CreateInterOrderUtils
import com.dalledor.passenger.utils.createOrder.CreateOrderUtils

import kotlinx.android.synthetic.main.activity_proxycall_addpassenger.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * 呼叫乘客Activity和添加乘客Activity
 * isSelectAddress 表示是否直接选择一个乘车人就返回
 */
class AddPassengersActivity : BaseActivity() {

    /**
     * Read once on first access. A missing extra gives false, which sends every branch below down
     * the inter path.
     */
    val isInner: Boolean by lazy {
        intent.getBooleanExtra("isInner", false)
    }
    /**
     * Only has an effect together with isInner. Confirming then skips the address panel and
     * returns to the caller.
     */
    val isSelectAddress: Boolean by lazy { intent.getBooleanExtra("isSelectAddress", false) }
    /**
     * Request codes matched in onActivityResult. START_AC_PHONE is the contact pick and
     * AC_START_ADDR the start address. AC_END_ADDR is passed when opening end-address screens.
     */
    val START_AC_PHONE = 1001
    val AC_START_ADDR = 1002
    val AC_END_ADDR = 1003
    /**
     * Starts empty and is filled by initData. Its emptiness callback decides whether
     * adapterHeadView is shown.
     */
    var adapter: AddPassengersAdapter = AddPassengersAdapter(arrayListOf())
    /**
     * Inflated with the recycler as parent but not attached, so it gets the recycler's layout
     * params while the adapter decides when it appears.
     */
    val adapterHeadView: View by lazy { layoutInflater.inflate(R.layout.headview_addpassengers, ac_proxycall_addpassenger_phone_recyler, false) }

    /**
     * All selections on this screen are written onto this bean. Which builder's get() supplies it
     * is fixed by isInner on first access.
     */
    val utils: CreateOrderBean by lazy { if (isInner) CreateOrderUtils.get() else CreateInterOrderUtils.get() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_proxycall_addpassenger)
        immersionBar.statusBarDarkFont(true).transparentStatusBar().init()
        // initView runs after this and sets the start label from utils, replacing any text written
        // to that label earlier.
        initEventBus()
        initView()
        initClick()
        initData()
    }

    private fun initView() {
        ac_proxycall_addpassenger_left.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.icon_to_left1, 0, 0, 0)
        val manager = LinearLayoutManager(this)
        // Both flags false lay items out top to bottom from position 0.
        manager.reverseLayout = false
        manager.stackFromEnd = false
        ac_proxycall_addpassenger_phone_recyler.layoutManager = manager
        ac_proxycall_addpassenger_phone_recyler.adapter = adapter
        ac_proxycall_addpassenger_phone_recyler.isNestedScrollingEnabled = false

        // Falls back to the prompt text when there is no start bean or its addressName is null or
        // empty.
        view_addpassengers_address_staretAdd.text = if (utils.startAddressBean?.addressName.isNullOrEmpty()) "请选择上车点" else utils.startAddressBean?.addressName
        // With no time chosen yet, the label shows the default departure text.
        view_addpassengers_address_time.text = if (utils.time != null) utils.time?.showText else "现在出发"
    }

    private fun initClick() {

        ac_proxycall_addpassenger_left.onClick {
            finish()
        }

        ac_proxycall_addpassenger_book.onClick {
            // Picking from the Phone content URI returns a URI to one phone data row, which
            // onActivityResult hands to uriGetPhone.
            val intent = Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI)
            startActivityForResult(intent, this@AddPassengersActivity.START_AC_PHONE)
        }

        // The callback gets true when the list has no data. The header is then shown, and it is
        // removed again once rows exist.
        adapter?.isDataNull { boolea ->
            if (boolea) {
                adapter?.setHeaderView(adapterHeadView)
            } else {
                adapter?.removeHeaderView(adapterHeadView)
            }
        }

        // The delete icon removes record i on the server. Any other click only copies that
        // record's phone and name into the inputs; nothing is stored until the confirm button.
        adapter?.setOnItemClickListener { view, i ->
            if (view?.id == R.id.item_addpassenger_record_delete) {
                recordDelete(i)
            } else {
                adapter.getItemData(i)?.let {
                    ac_proxycall_addpassenger_phone.setText(it.phone)
                    ac_proxycall_addpassenger_name.setText(it.name)
                }
            }
        }

        view_addpassengers_address_time.onClick {
            if (!isInner) {
                showInterTimeDialog()
            } else {
                showInnerTimeDialog()
            }
        }

        // The toast only prompts and does not block: the address screen opens either way.
        view_addpassengers_address_staretAdd.onClick {
            if (utils.startAddressBean == null) {
                Toast.makeText(this@AddPassengersActivity, "请选择上车点", Toast.LENGTH_SHORT).show()
            }
            if (!isInner) {
                startInterAddressActivity(true)
            } else {
                startInnerAddressActivity(true)
            }
        }

        view_addpassengers_address_endAdd.onClick {
            if (!isInner) {
                startInterAddressActivity(false)
            } else {
                startInnerAddressActivity(false)
            }
        }

        // Two checks share one message: empty raw text, then isValidPhone on getPhoneText().
        ac_proxycall_addpassenger_button.onClick {
            if (ac_proxycall_addpassenger_phone.text.toString().isEmpty()) {
                Toast.makeText(this@AddPassengersActivity, "请输入正确的乘车人号码", Toast.LENGTH_SHORT).show()
                return@onClick
            }
            if (!(ac_proxycall_addpassenger_phone.getPhoneText().isValidPhone())) {
                Toast.makeText(this@AddPassengersActivity, "请输入正确的乘车人号码", Toast.LENGTH_SHORT).show()
                return@onClick
            }
            // Stores the passenger directly and returns the launching intent unchanged, without
            // extras, so the caller must read the passenger from utils.
            if (isInner&&isSelectAddress) {
                // An empty name uses the phone-only constructor, so no blank name is stored.
                utils.callProxy = if (ac_proxycall_addpassenger_name.text.isNullOrEmpty()) {
                    CallProxyPassengerBean(ac_proxycall_addpassenger_phone.getPhoneText())
                } else {
                    CallProxyPassengerBean(ac_proxycall_addpassenger_name.text.toString(), ac_proxycall_addpassenger_phone.getPhoneText())
                }
                setResult(Activity.RESULT_OK, intent)
                finish()
            }else {
            // The summary shows the masked number from hidePhone, while utils keeps the full
            // number from getPhoneText().
            view_addpassengers_address_phone.text = ac_proxycall_addpassenger_phone.text.toString().hidePhone()
            setPhoneData()
            isShowAddress(true)
            }
        }

        // Tapping the phone or name summary slides back to the input panel. utils.callProxy keeps
        // the old value until the button is pressed again.
        view_addpassengers_address_phone.onClick {
            isShowAddress(false)
        }

        view_addpassengers_address_name.onClick {
            isShowAddress(false)
        }
    }

    /**
     * 检查用户的name和phone，并且保存，根据name是否为空保存不同的乘车人信息
     */
    private fun setPhoneData() {
        // Also hides the name summary when no name was entered, so the address panel never shows
        // an empty name row.
        if (ac_proxycall_addpassenger_name.text.isNullOrEmpty()) {
            view_addpassengers_address_name.gone()
            utils.callProxy = CallProxyPassengerBean(ac_proxycall_addpassenger_phone.getPhoneText())
        } else {
            view_addpassengers_address_name.setText(ac_proxycall_addpassenger_name.text)
            view_addpassengers_address_name.visible()
            utils.callProxy = CallProxyPassengerBean(ac_proxycall_addpassenger_name.text.toString(), ac_proxycall_addpassenger_phone.getPhoneText())
        }
    }

    /**
     * 初始化列表
     */
    private fun initData() {
        // Loads the history list from an endpoint chosen by mode. Errors are only logged, with the
        // toast suppressed, and the list stays empty. On success the data, possibly null, replaces
        // the adapter contents.
        if (isInner) {
            val body = Api.get().post("passenger/order/inner/get/substitute/calling", emptyMap<String, Any>())
            body.defaultScheduler().subscribe(object : RespSubscriber<List<CallProxyPassengerBean>>(this@AddPassengersActivity, true) {
                override fun showToast(): Boolean = false

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                }

                override fun onSuccess(resp: Resp<List<CallProxyPassengerBean>>?, msg: String?) {
                    adapter?.setData(resp?.data)
                }
            })
        } else {
            val body = Api.get().post("passenger/order/inter/history/call/record", emptyMap<String, Any>())
            body.defaultScheduler().subscribe(object : RespSubscriber<List<CallProxyPassengerBean>>(this@AddPassengersActivity, true) {
                override fun showToast(): Boolean = false

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                }

                override fun onSuccess(resp: Resp<List<CallProxyPassengerBean>>?, msg: String?) {
                    adapter?.setData(resp?.data)
                }
            })
        }
    }

    /**
     * 删除历史乘车人记录，按位置传index
     */
    fun recordDelete(pos: Int) {
        // Sends the list position as "index" to the endpoint for the current mode. The row is
        // removed locally only after the server succeeds, so a failed call leaves the list
        // unchanged. Unlike loading, toasts are enabled here.
        if (isInner) {
            val body = Api.get().post("passenger/order/inner/deleteHistoryCallList", mapOf("index" to pos).toRequestBody())
            body.defaultScheduler().subscribe(object : RespSubscriber<String>(this@AddPassengersActivity, true) {
                override fun showToast(): Boolean = true

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                }

                override fun onSuccess(resp: Resp<String>?, msg: String?) {
                    adapter?.deleteItem(pos)
                }
            })
        } else {
            val body = Api.get().post("passenger/order/inter/delete/history/call/record", mapOf("index" to pos).toRequestBody())
            body.defaultScheduler().subscribe(object : RespSubscriber<String>(this@AddPassengersActivity, true) {
                override fun showToast(): Boolean = true

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                }

                override fun onSuccess(resp: Resp<String>?, msg: String?) {
                        adapter?.deleteItem(pos)
                    }
            })
        }
    }


    /**
     * 设置隐藏显示View
     */
    fun isShowAddress(isShow: Boolean) {
        // Must run before the visibility changes so they animate as a 200 ms slide from the top
        // inside ac_proxycall_addpassenger_addpas_rl.
        TransitionManager.beginDelayedTransition(ac_proxycall_addpassenger_addpas_rl, Slide(Gravity.TOP).setDuration(200))
        // true swaps to the address panel and hides the confirm button; false restores the input
        // panel and the button.
        if (isShow) {
            ac_proxycall_addpassenger_addpas.gone()
            ac_proxycall_addpassenger_address.visible()
            ac_proxycall_addpassenger_button.gone()
        } else {
            ac_proxycall_addpassenger_addpas.visible()
            ac_proxycall_addpassenger_address.gone()
            ac_proxycall_addpassenger_button.visible()
        }
    }

    /**
     * 返回
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The start label is refreshed from utils, not from the returned intent, and for any
        // result code. It changes only when a start bean exists and isDataNull() returns true.
        if (requestCode == AC_START_ADDR) {
            if (utils?.startAddressBean != null && utils?.startAddressBean?.isDataNull()!!) {
                view_addpassengers_address_staretAdd.text = utils?.startAddressBean?.addressName
            }
        } else if (requestCode == START_AC_PHONE) {
            // A cancelled contact pick leaves the typed inputs untouched.
            if (resultCode == Activity.RESULT_OK) {
                uriGetPhone(data?.data)
            }
        }

    }

    /**
     * 解析电话和名字
     */
    fun uriGetPhone(contactData: Uri?) {
        // Reads only the first row, and use closes the cursor. DATA1 holds the number on a phone
        // row. Spaces are stripped, e.g. "12 34 56" becomes "123456", which is written only if
        // non-empty and different from the current getPhoneText(). A non-empty display name
        // overwrites the name input.
        contactData?.let {
            val c = contentResolver.query(contactData, null, null, null, null)
            c.use {
                if (c != null) {
                    if (c.moveToFirst()) {
                        var phone = ""
                        var name = ""
                        val phoneColumn = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1)
                        if (phoneColumn != -1) {
                            phone = c.getString(phoneColumn)
                            phone = phone.replace(" ", "")
                            if (phone.isNotEmpty() && !TextUtils.equals(phone, ac_proxycall_addpassenger_phone.getPhoneText()))
                                ac_proxycall_addpassenger_phone.setText(phone)
                        }
                        val nameColumn = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
                        if (nameColumn != -1) {
                            name = c.getString(nameColumn)
                            if (name.isNotEmpty())
                                ac_proxycall_addpassenger_name.setText(name)
                        }
                        Log.e("TAG", "$name:$phone")
                    }
                }
            }
        }
    }

    /**
     * Inner跳转地址选择
     */
    fun startInnerAddressActivity(isStart: Boolean) {
        // The start address can always be chosen. The end address requires a start bean whose
        // isDataNull() returns true; otherwise only a toast appears.
        if (isStart) {
            AnkoInternals.internalStartActivityForResult(this, InnerSelectAddressActivity::class.java,
                    AC_START_ADDR, *arrayOf("isReturn" to true,
                    "isStart" to isStart,
                    "isCallproxy" to true))
        } else {
            if (utils?.startAddressBean != null && utils?.startAddressBean?.isDataNull()!!) {
                AnkoInternals.internalStartActivityForResult(this, InnerSelectAddressActivity::class.java, AC_END_ADDR,
                        *arrayOf("isReturn" to true,
                                "isStart" to isStart,
                                "isCallproxy" to true))
            } else Toast.makeText(this, "请先选择起点信息", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Inter跳转地址选择
     */
    fun startInterAddressActivity(isStart: Boolean) {
        // Inter flow: with no start bean yet, the start pick begins at city selection; once one
        // exists, it goes straight to address selection.
        if (isStart) {
            if (utils.startAddressBean == null) {
                AnkoInternals.internalStartActivityForResult(this, InterSelectCityActivity::class.java, AC_START_ADDR, *arrayOf("isStart" to isStart))
            } else {
                AnkoInternals.internalStartActivityForResult(this, InterSelectAddressActivity::class.java, AC_START_ADDR, *arrayOf("isStart" to isStart))
            }
        } else {
            // For the end address a departure time is required first. Without one, the time dialog
            // opens instead and the user must tap again.
            if (utils?.time == null) {
                showInterTimeDialog()
            } else if (utils?.startAddressBean != null && utils?.startAddressBean?.isDataNull()!!) {
                // isStart is false in this branch, so the request code resolves to AC_END_ADDR.
                AnkoInternals.internalStartActivityForResult(this, InterSelectCityActivity::class.java, if (isStart) AC_START_ADDR else AC_END_ADDR, *arrayOf("isStart" to isStart,
                        "isCallproxy" to true))
            } else Toast.makeText(this, "请先选择起点信息", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Inter下单时间dialog
     */
    fun showInterTimeDialog() {
        // Differs from showInnerTimeDialog only in the bundle values. Both write the chosen
        // showText to the label and store timeBean, which may be null, on utils.time.
        val dialog = SelectTimeDialog()
        val bundle = Bundle()
        bundle.putBoolean("isShowCityViwe", false)
        bundle.putInt("num", 7)
        bundle.putInt("minutes", 20)
        dialog.arguments = bundle
        dialog.setDialogListener { _, timeBean ->
            view_addpassengers_address_time.text = timeBean?.showText
            utils?.let {
                it.time = timeBean
            }
        }
        dialog.show(supportFragmentManager, "std")
    }

    /**
     * Inner下单时间dialog
     */
    fun showInnerTimeDialog() {
        // Same flow as the inter dialog, with isShowCityViwe true and different num and minutes.
        // Both dialogs use the tag "std".
        val dialog = SelectTimeDialog()
        val bundle = Bundle()
        bundle.putBoolean("isShowCityViwe", true)
        bundle.putInt("num", 3)
        bundle.putInt("minutes", 10)
        dialog.arguments = bundle
        dialog.setDialogListener { _, timeBean ->
            view_addpassengers_address_time.text = timeBean?.showText
            utils?.let {
                it.time = timeBean
            }
        }
        dialog.show(supportFragmentManager, "std")
    }

    /**
     * 地址回调
     */
    @SuppressLint("WrongConstant")
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun initLocation(bean: MapPoiAddressBean) {
        // Sticky and main-thread, so an event posted before this screen subscribed is still
        // delivered and may update views. Each OK type is ignored in the other mode and applies
        // only when cityBean is present. The inter case goes through homeSetStartAddress, while
        // the inner case sets startCityOpen and stores startAddressBean directly, or null when poi
        // is null. The last two cases run in both modes: they reset the start label to a string
        // resource and clear endAddressBean, leaving the start bean as it was.
        when (bean.isPoiType) {
            MapPoiAddressBean.IsPoiType.ISPOS_OKADD_INTER -> {
                if (isInner) return
                if (bean.cityBean != null) {
                    view_addpassengers_address_staretAdd.text = bean.poi?.title ?: "请选择上车点"
                    utils.homeSetStartAddress(SearchAddressBean(bean))
                    log("111 AddPassengersActivity SearchAddressBean = ${utils.startAddressBean} ")
                }
            }
            MapPoiAddressBean.IsPoiType.ISPOS_OKADD -> {
                if (!isInner) return
                if (bean.cityBean != null) {
                    view_addpassengers_address_staretAdd.text = bean.poi?.title ?: "请选择上车点"
                    utils.isStartCityOpen = true

                    utils.startAddressBean = if (bean.poi != null) SearchAddressBean(bean) else null
                    log("222 AddPassengersActivity SearchAddressBean = ${utils.startAddressBean}")
                }
            }
            MapPoiAddressBean.IsPoiType.ISPOS_NOADD_ALL -> {
                view_addpassengers_address_staretAdd.text = resources.getString(R.string.start_address)
                utils.endAddressBean = null
            }
            MapPoiAddressBean.IsPoiType.ISPOS_NOOPEN_INTER -> {
                view_addpassengers_address_staretAdd.text = resources.getString(R.string.start_inter_noopen)
                utils.endAddressBean = null
            }
            else -> {}
        }
    }

    /**
     * Sticky, so an InterCreateOrderOkBean posted before subscription also closes this screen as
     * soon as it subscribes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun closeActivity(bean: InterCreateOrderOkBean) {
        finish()
    }
}
