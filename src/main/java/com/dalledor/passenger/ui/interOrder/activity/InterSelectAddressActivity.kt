/*
 * Map-based address picker for one end of an inter-city order; the intent's isStart extra decides
 * whether it edits the departure or the arrival stored in the shared CreateInterOrderUtils
 * instance. For a departure it loads the openable city list once into MyApplication and
 * InterCityOpenUtlis. For an arrival it loads the reachable cities and areas for the chosen
 * departure and shows any area notice. A confirmed departure is returned to the caller with
 * RESULT_OK. A confirmed arrival triggers the line check, which opens InterSelectCarActivity once
 * the time and both addresses are set.
 */
package com.dalledor.passenger.ui.interOrder.activity

import android.app.Activity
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
import com.dalledor.passenger.utils.InterCityOpenUtlis
import com.dalledor.passenger.utils.createOrder.CreateInterOrderUtils
import com.dalledor.passenger.utils.toRequestBody

import java.util.ArrayList

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.withArguments

class InterSelectAddressActivity : BaseAmapSelectActivity() {
    val isCallproxy by lazy { intent.getBooleanExtra("isCallproxy", false) }
    val isStart by lazy { intent.getBooleanExtra("isStart", false) }
    val isCity by lazy { intent.getBooleanExtra("isCity", false) }
    /**
     * Shared order state: both addresses, the time and the call-proxy flag are read from and
     * written to here, so other screens see what this one picks.
     */
    val utils by lazy { CreateInterOrderUtils.get() }

    override fun initData() {
        if (isStart) {
            // The departure city list is fetched only while MyApplication.interCityList is null;
            // later departure screens reuse the cached list and map.
            if (MyApplication.interCityList == null) {
                Api.get().post("passenger/order/inter/city/list", emptyMap<String, Any>())
                    .defaultScheduler()
                    .subscribe(object : RespSubscriber<List<CityBean>>(this, true) {
                        override fun showToast(): Boolean {
                            return true
                        }

                        override fun onError(code: Int, msg: String) {
                            super.onError(code, msg)
                            Log.e("utils", "code = $code , msg = $msg ")
                        }

                        override fun onSuccess(resp: Resp<List<CityBean>>?, msg: String?) {
                            MyApplication.interCityList = resp?.data
                            InterCityOpenUtlis.initMap(resp?.data)
                        }
                    })
            }
        } else {
            // Arrival mode needs no city cache; its open-area check uses the lists that getEndCity
            // fills.
            getEndCity()
            initAreaHint()
        }
    }
    /**
     * Asks the server for a notice about the current arrival area code; a dialog is shown only
     * when noticeState is "1".
     */
    private fun initAreaHint() {
        Api.get()
            .post("passenger/order/inter/pop/up", mapOf("areaCode" to utils.endAddressBean?.adCode).toRequestBody())
            .defaultScheduler()
            .subscribe(object : RespSubscriber<AreaHintBean>(this, true) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                }

                override fun onSuccess(resp: Resp<AreaHintBean>?, msg: String?) {
                    resp?.data?.let {
                        if ("1" == it.noticeState) {
                            showAreaHint(it)
                        }
                    }
                }
            })
    }

    fun showAreaHint(bean: AreaHintBean?) {
        val dialog = ConfirmDialog2()
            .withArguments("cancelable" to false, "title" to "通知", "msg" to "${bean?.noticeContent}", "right" to "确定", "left" to "取消")
        // Only index 0 has an action: it closes this screen, so the user cannot pick an arrival in
        // that area.
        dialog.setDialogListener { index, _ ->
            when (index) {
                0 -> {
                    finish()
                }
            }
        }
        dialog.show(supportFragmentManager, "showAreaHint")

    }

    override fun initStartAddress(): LatLng? {
        // A coordinate that is null or -1.0 counts as unset, so the map gets no initial point.
        if (utils.startAddressBean?.lat == null || utils.startAddressBean?.lat == -1.0) {
            return null
        }
        if (utils.startAddressBean?.lng == null || utils.startAddressBean?.lng == -1.0) {
            return null
        }
        val lat = utils.startAddressBean?.lat ?: MyApplication.lat
        val lng = utils.startAddressBean?.lng ?: MyApplication.lon
        return LatLng(lat, lng)
    }

    /**
     * These three lists are filled by getEndCity: city codes, area entries and area codes of the
     * reachable arrivals. They are appended to and never cleared.
     */
    var mListCityCode = ArrayList<String?>()
    var mListCityList = ArrayList<CityBean.CaityData>()
    var mListAreaCode = ArrayList<String?>()

    fun getEndCity() {
        val start = utils.startAddressBean
        val start_city_code = start?.cityCode
        val start_ad_code = start?.adCode
        // The codes are sent as integers; toInt() throws NumberFormatException if a code is not
        // numeric.
        Api.get()
            .post("passenger/order/inter/arrive/city/list", mapOf("depCityCode" to start_city_code?.toInt(), "depAreaCode" to start_ad_code?.toInt()).toRequestBody())
            .defaultScheduler()
            .subscribe(object : RespSubscriber<List<CityBean>?>(this, true) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                }

                // Flattens the nested response: each CityBean holds city entries, and each entry
                // holds an area list. Each city code goes to mListCityCode, and each area goes to
                // mListCityList with its code in mListAreaCode.
                override fun onSuccess(resp: Resp<List<CityBean>?>?, msg: String?) {
                    resp?.data?.forEach {
                        it.data?.forEach {
                            mListCityCode.add(it.code)
                            it.list?.let { mListCityList.addAll(it) }
                            it.list?.forEach {
                                mListAreaCode.add(it.code)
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
        return if (isStart) {
            utils.startAddressBean?.adName ?: ""
        } else {
            utils.endAddressBean?.adName ?: ""
        }
    }

    override fun startNext(poiItem: PoiItem, result: DistrictItem) {
        // Reverse-geocodes the chosen POI and keeps it only if InterCityOpenUtlis finds an open
        // county for the result. Otherwise it shows a "current area not opened" toast and the
        // screen stays open.
        getAdCode(LatLng(poiItem.latLonPoint.latitude, poiItem.latLonPoint.longitude)) {
            InterCityOpenUtlis.getInterCounty(it)?.let { interCity ->
                utils.startAddressBean = SearchAddressBean(MapPoiAddressBean(poiItem, interCity))
                setResult(Activity.RESULT_OK, intent)
                finish()
            } ?: Toast.makeText(this, "当前区域未开通", Toast.LENGTH_SHORT).show()
        }
    }

    //获取搜索用的区域编码
    override fun getSearchCode(): String {
        // Fallback order: with no district picked, a city-level search uses the stored city code
        // and any other search uses the stored area code. With a district picked, its adcode is
        // used.
        val cityDistrict = this.cityDistrict
        return if (cityDistrict == null) {
            if (isCity) {
                (if (isStart) utils.startAddressBean?.cityCode else utils.endAddressBean?.cityCode).toString()
            } else {
                setAdCode(isStartAddress())
            }
        } else {
            cityDistrict?.adcode?.toString() ?: cityDistrict?.adcode ?: setAdCode(isStartAddress())
        }
    }

    override fun endNext(poiItem: PoiItem, result: DistrictItem) {
        // Unlike startNext, a POI outside the reachable areas is ignored here without a message.
        getAdCode(LatLng(poiItem.latLonPoint.latitude, poiItem.latLonPoint.longitude)) { codeResult ->
            getEndCounty(codeResult)?.let { interCity ->
                utils.endAddressBean = SearchAddressBean(MapPoiAddressBean(poiItem, interCity))
                // The line check runs only once a time is set and isDataNull() returns true for
                // both addresses; otherwise the screen stays open after storing the arrival.
                if (utils.time != null && utils.startAddressBean?.isDataNull() == true && utils.endAddressBean?.isDataNull() == true) {
                    getLineInfo()
                }
            }
        }
    }

    /**
     * Sends both ends' city and area codes and coordinates to the line check. Any success copies
     * the call-proxy flag into the shared state and moves on to choosing a car.
     */
    fun getLineInfo() {
        Api.get()
            .post(
                "passenger/order/inter/sureLine",
                mapOf(
                    "depCityCode" to utils.startAddressBean?.cityCode?.toInt(),
                    "depAreaCode" to utils.startAddressBean?.adCode?.toInt(),
                    "depLat" to utils.startAddressBean?.lat,
                    "depLon" to utils.startAddressBean?.lng,
                    "destCityCode" to utils.endAddressBean?.cityCode?.toInt(),
                    "destAreaCode" to utils.endAddressBean?.adCode?.toInt(),
                    "destLon" to utils.endAddressBean?.lng,
                    "destLat" to utils.endAddressBean?.lat
                ).toRequestBody()
            )
            .defaultScheduler()
            .subscribe(object : RespSubscriber<LineInfoBean>(this, false) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    Log.e("utils", "code = $code , msg = $msg ")
                }

                override fun onSuccess(resp: Resp<LineInfoBean>?, msg: String?) {
                    utils.isCallProxy = isCallproxy
                    startActivity<InterSelectCarActivity>("isStart" to isStart)
                    finish()
                }
            })
    }

    /**
     * 根据逆地址的区域编码匹配终点区县
     */
    fun getEndCounty(poiItem: RegeocodeAddress?): CityBean.CaityData? {
        // Returns the first area whose code occurs anywhere in the geocoded adCode, so list order
        // decides ties. For example, code "1101" matches adCode "110105".
        mListCityList.forEach {
            if (it.code != null && poiItem?.adCode?.contains(it.code!!) == true) {
                return it
            }
        }
        return null
    }

    override fun titleLeftOnClick() {
        // Hands back to the city picker with the same mode flags, so the user can pick a different
        // city.
        startActivity<InterSelectCityActivity>("isStart" to isStart, "isCallproxy" to isCallproxy)
        finish()
    }

    override fun setAdCode(start: Boolean): String {
        return (if (start) utils.startAddressBean?.adCode else utils.endAddressBean?.adCode).toString()
    }

    override fun isAddressOpen(poiItem: PoiItem?, result: DistrictItem?, address: RegeocodeAddress?): Boolean {
        return if (isStart) {
            InterCityOpenUtlis.isThisAddOpen(address)
        } else {
            // Arrival areas must match a code in mListAreaCode exactly. Until the getEndCity
            // response arrives, the list is empty and every address counts as closed.
            address?.adCode in mListAreaCode
        }
    }

    override fun getTitleLeftText(poiItem: PoiItem?, result: DistrictItem?): String {
        // City-level screens always show the district name; otherwise the POI's area name is
        // preferred.
        return if (isCity) {
            result?.name.toString()
        } else {
            poiItem?.adName ?: result?.name.toString()
        }
    }

    override fun initSearchLeftText(): String {
        // The actualName extra is used only in city mode and only when it is non-empty; otherwise
        // the title text for the current end is shown.
        return intent.getStringExtra("actualName")
            .takeIf {
                isCity
                        && !it.isNullOrEmpty()
            } ?: initTitleLeftText()
    }
}
