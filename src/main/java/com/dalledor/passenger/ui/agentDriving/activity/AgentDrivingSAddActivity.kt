/*
 * Lets the passenger pick a start or end point on the map for a cross-city order. The isStart
 * extra chooses which side is being picked, and the shared CreateInterOrderUtils instance keeps
 * both picked addresses between screens. For a start point it loads the global city list and the
 * InterCityOpenUtlis lookup once, then stores a tapped place only if that helper finds a county
 * for it. For an end point it first loads the cities reachable from the stored start into local
 * lists, may show a notice for the current end area, and matches the tapped place against those
 * lists. When a time is set and both addresses pass isDataNull, it confirms the line with the
 * server and moves on to InterSelectCarActivity.
 */
package com.dalledor.passenger.ui.agentDriving.activity

import android.util.Log
import android.widget.Toast

import cn.kt.baselib.dialog.ConfirmDialog2
import cn.kt.baselib.utils.defaultScheduler

import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.PoiItem
import com.amap.api.services.district.DistrictItem
import com.amap.api.services.geocoder.RegeocodeAddress
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.AreaHintBean
import com.dalledor.passenger.models.CityBean
import com.dalledor.passenger.models.LineInfoBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.SearchAddressBean
import com.dalledor.passenger.models.event.MapPoiAddressBean
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.base.BaseAmapSelectActivity
import com.dalledor.passenger.ui.interOrder.activity.InterSelectCarActivity
import com.dalledor.passenger.ui.interOrder.activity.InterSelectCityActivity
import com.dalledor.passenger.utils.InterCityOpenUtlis
import com.dalledor.passenger.utils.createOrder.CreateInterOrderUtils
import com.dalledor.passenger.utils.toRequestBody

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.withArguments

class AgentDrivingSAddActivity : BaseAmapSelectActivity() {
    /**
     * Launch flags are read from the intent lazily, on first access. isCallproxy is only copied
     * into the shared order state after a line is confirmed, and it is passed on when the city
     * picker opens.
     */
    val isCallproxy by lazy { intent.getBooleanExtra("isCallproxy", false) }
    val isStart by lazy { intent.getBooleanExtra("isStart", false) }
    val isCity by lazy { intent.getBooleanExtra("isCity", false) }

    /**
     * Shared order builder read by every request here and written by startNext, endNext and
     * getLineInfo. Other screens see these changes after this one finishes.
     */
    val utils by lazy { CreateInterOrderUtils.get() }

    /**
     * The three lists are filled only by getEndCity's response and start empty. Until that request
     * returns, end-point matching in getEndCounty and isAddressOpen finds nothing.
     */
    var mListCityCode = ArrayList<String>()
    var mListCityList = ArrayList<CityBean.CaityData>()
    var mListAreaCode = ArrayList<String>()

    override fun initData() {
        if (isStart) {
            // The city list is fetched only when no earlier screen has cached it. If a response
            // carries null data, the cache stays null and the next visit fetches again.
            if (MyApplication.interCityList == null) {
                val call = Api.get().post("passenger/order/inter/city/list", mapOf())
                call.defaultScheduler()
                    .subscribe(object : RespSubscriber<List<CityBean>>(this, true) {
                        override fun showToast(): Boolean {
                            return true
                        }

                        override fun onError(code: Int, msg: String) {
                            super.onError(code, msg)
                            Log.e("utils", "code = $code , msg = $msg ")
                        }

                        override fun onSuccess(response: Resp<List<CityBean>>?, msg: String?) {
                            MyApplication.interCityList = response?.data
                            // Builds the lookup that getInterCounty and isThisAddOpen later use to
                            // check start points.
                            InterCityOpenUtlis.initMap(response?.data)
                            response?.data.let {
                            }
                        }
                    })
            }
        } else {
            // Both requests depend on the stored start and end addresses, so those must already be
            // set before an end-point screen opens.
            getEndCity()
            initAreaHint()
        }
    }

    /**
     * Asks the server whether the area of the currently stored end address has a notice to show.
     * The area is sent by its adCode.
     */
    private fun initAreaHint() {
        val call = Api.get()
            .post(
                "passenger/order/inter/pop/up", mapOf(
                    "areaCode" to utils.endAddressBean?.adCode
                ).toRequestBody()
            )
        call.defaultScheduler()
            .subscribe(object : RespSubscriber<AreaHintBean>(this, true) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                }

                override fun onSuccess(response: Resp<AreaHintBean>?, msg: String?) {
                    response?.data?.let {
                        // The notice is shown only when noticeState is the string "1". Any other
                        // value, or null data, shows nothing.
                        if (it.noticeState == "1") {
                            showAreaHint(it)
                        }
                    }
                }
            })
    }

    fun showAreaHint(bean: AreaHintBean?) {
        val dialog = ConfirmDialog2()
        dialog.withArguments(
            "cancelable" to false,
            "title" to "通知",
            "msg" to (bean?.noticeContent.toString()),
            "right" to "确定",
            "left" to "取消"
        )
        // Only the button that reports id 0 closes the screen. Any other id just dismisses the
        // dialog and picking continues.
        dialog.setDialogListener { id, _ ->
            if (id == 0) {
                finish()
            }
        }
        dialog.show(supportFragmentManager, "showAreaHint")
    }

    override fun initStartAddress(): LatLng? {
        // A null or -1.0 coordinate in the stored start means there is no usable position, so null
        // is returned to the base screen.
        return if (utils.startAddressBean?.lat == null || utils.startAddressBean?.lat == -1.0 ||
            utils.startAddressBean?.lng == null || utils.startAddressBean?.lng == -1.0
        ) {
            null
        } else LatLng(
            utils.startAddressBean?.lat ?: MyApplication.lat,
            utils.startAddressBean?.lng ?: MyApplication.lon
        )
    }

    /**
     * The start city and area codes are sent as Ints, so they must be numeric strings. A
     * non-numeric code throws before the request is sent.
     */
    fun getEndCity() {
        val call =
            Api.get().post(
                "passenger/order/inter/arrive/city/list", mapOf(
                    "depCityCode" to utils.startAddressBean?.cityCode?.toInt(),
                    "depAreaCode" to utils.startAddressBean?.adCode?.toInt(),
                ).toRequestBody()
            )
        call.defaultScheduler()
            .subscribe(object : RespSubscriber<List<CityBean>>(this, true) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                }

                override fun onSuccess(response: Resp<List<CityBean>>?, msg: String?) {
                    response?.data?.let {
                        // The response is flattened: each city code goes into mListCityCode, each
                        // city's county entries go into mListCityList, and each county code goes
                        // into mListAreaCode. Entries whose list is null add only the city code.
                        it.forEach { bean ->
                            bean.data?.forEach {
                                mListCityCode.add(it.code)
                                it.list?.let { list -> mListCityList.addAll(list) }
                                it.list?.forEach { p ->
                                    mListAreaCode.add(p.code)
                                }
                            }
                        }
                    }
                }
            })
    }

    override fun isStartAddress(): Boolean {
        return isStart
    }

    override fun initTitleLeftText(): String {
        if (isStart) {
            return utils.startAddressBean?.adName ?: ""
        } else {
            return utils.endAddressBean?.adName ?: ""
        }
    }

    override fun startNext(poiItem: PoiItem, result: DistrictItem) {
        // getAdCode hands the reverse-geocoded address of the tapped point to the block below. The
        // county check uses that result, not the search item.
        getAdCode(
            LatLng(
                poiItem.latLonPoint.latitude, poiItem.latLonPoint.longitude
            )
        ) {
            val county = InterCityOpenUtlis.getInterCounty(it)
            if (county != null) {
                utils.startAddressBean =
                    SearchAddressBean(MapPoiAddressBean(poiItem, county))
                // The same launching intent is returned with RESULT_OK, so the caller reads the
                // new start from the shared utils and not from extras.
                val i = intent
                setResult(RESULT_OK, i)
                finish()
            } else {
                val toast = Toast.makeText(this, "当前区域未开通", Toast.LENGTH_SHORT)
                toast.show()
            }
        }
    }

    override fun getSearchCode(): String {
        // Without a chosen district, city mode searches by the active side's cityCode and area
        // mode by its adCode. A missing code becomes the text "null" through toString.
        return if (cityDistrict == null) {
            if (isCity) (if (isStart) utils.startAddressBean?.cityCode else utils.endAddressBean?.cityCode).toString() else setAdCode(
                isStartAddress()
            )
        } else {
            // If a district is chosen but has no adcode, the elvis expression falls back to
            // setAdCode for the current side.
            if (cityDistrict?.adcode != null) {
                cityDistrict?.adcode.toString()
            } else {
                cityDistrict?.adcode ?: setAdCode(isStartAddress())
            }
        }

    }

    override fun endNext(poiItem: PoiItem, result: DistrictItem) {
        getAdCode(
            LatLng(
                poiItem.latLonPoint.latitude, poiItem.latLonPoint.longitude
            )
        ) {
            // If no reachable county matches, the tap is ignored silently and the screen stays
            // open.
            val county = getEndCounty(it)
            if (county != null) {
                utils.endAddressBean = SearchAddressBean(
                    MapPoiAddressBean(
                        poiItem, county
                    )
                )
                // All three conditions must hold. Otherwise the end address is only stored and the
                // screen stays open for further picking.
                if (utils.time != null && utils.startAddressBean?.isDataNull() == true && utils.endAddressBean?.isDataNull() == true) {
                    getLineInfo()
                }
            }
        }
    }

    fun getLineInfo() {
        // Sends both sides' numeric codes plus coordinates. As in getEndCity, a non-numeric code
        // throws when it is converted to an Int.
        val call =
            Api.get()
                .post("passenger/order/inter/sureLine", mapOf(
                    "depCityCode" to utils.startAddressBean?.cityCode?.toInt(),
                    "depAreaCode" to utils.startAddressBean?.adCode?.toInt(),
                    "depLat" to utils.startAddressBean?.lat,
                    "depLon" to utils.startAddressBean?.lng,
                    "destCityCode" to utils.endAddressBean?.cityCode?.toInt(),
                    "destAreaCode" to utils.endAddressBean?.adCode?.toInt(),
                    "destLon" to utils.endAddressBean?.lng,
                    "destLat" to utils.endAddressBean?.lat,
                ).toRequestBody())
        call.defaultScheduler()
            .subscribe(object : RespSubscriber<LineInfoBean>(this, false) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                }

                // The response body is not read. Any success marks the proxy flag, opens the car
                // selection with the same isStart, and closes this screen.
                override fun onSuccess(response: Resp<LineInfoBean>?, msg: String?) {
                    utils.isCallProxy = isCallproxy
                    startActivity<InterSelectCarActivity>("isStart" to isStart)
                    finish()
                }
            })
    }


    // First county whose code is contained in the address's area code
    fun getEndCounty(poiItem: RegeocodeAddress?): CityBean.CaityData? {
        // Matching is by substring in the order the server returned cities. For example, a county
        // code "4403" matches an adCode "440305", and the first hit wins even if a later code also
        // matches.
        mListCityList.forEach {
            if (it.code?.let { code -> poiItem?.adCode?.contains(code) } == true) {
                return it
            }
        }
        return null
    }


    override fun titleLeftOnClick() {
        // The city picker receives the same flags so it can reopen this screen for the same side.
        // This screen closes instead of waiting for a result.
        startActivity<InterSelectCityActivity>("isStart" to isStart, "isCallproxy" to isCallproxy)
        finish()
    }

    override fun setAdCode(startAddress: Boolean): String {
        // Returns the adCode of the chosen side as text. When that address or code is null, the
        // result is the literal string "null".
        return (if (startAddress) utils.startAddressBean?.adCode else utils.endAddressBean?.adCode).toString()
    }

    override fun isAddressOpen(
        poiItem: PoiItem?,
        result: DistrictItem?,
        address: RegeocodeAddress?
    ): Boolean {
        // Start points are checked against the global lookup. End points need an exact adCode
        // match in the list that getEndCity built, so they are closed until that list has loaded.
        if (isStart) return InterCityOpenUtlis.isThisAddOpen(address)
        return mListAreaCode.contains(address?.adCode)
    }

    override fun getTitleLeftText(poiItem: PoiItem?, result: DistrictItem?): String {
        // In city mode the district name is always used. Otherwise the search item's adName is
        // preferred, and if both are null the result is the text "null".
        return if (isCity) {
            result?.name.toString()
        } else {
            poiItem?.adName ?: result?.name.toString()
        }
    }

    override fun initSearchLeftText(): String {
        if (isCity) {
            // An "actualName" extra overrides the title only in city mode and only when it is
            // non-empty. A missing or empty extra falls back to the stored address's adName.
            return intent.getStringExtra("actualName")?.let {
                if (it.isEmpty()) {
                    initTitleLeftText()
                } else {
                    it
                }
            } ?: initTitleLeftText()
        }
        return initTitleLeftText()
    }

}
