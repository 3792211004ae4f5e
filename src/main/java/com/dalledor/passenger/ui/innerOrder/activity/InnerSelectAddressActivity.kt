/*
 * Lets the passenger pick a start or end point for an in-city order on an AMap map, with the mode
 * fixed by the isStart intent extra. initData fills mListCity with the cities that count as
 * served. In start mode that list comes from the server city list cached in
 * MyApplication.openCityList; otherwise it comes from a bundled JSON string parsed off the main
 * thread. The other overrides serve the base map screen: they centre the map, choose the search
 * code, test a picked district against mListCity and label the title. Picks are stored in the
 * shared CreateOrderUtils instance, and eight city codes are folded onto parent codes before any
 * code is compared.
 */
package com.dalledor.passenger.ui.innerOrder.activity

import android.app.Activity
import android.util.Log

import cn.kt.baselib.utils.defaultScheduler

import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.PoiItem
import com.amap.api.services.district.DistrictItem
import com.amap.api.services.geocoder.RegeocodeAddress
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.CityBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.SearchAddressBean
import com.dalledor.passenger.models.SortBean
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.base.BaseAmapSelectActivity
import com.dalledor.passenger.utils.SortComparator
import com.dalledor.passenger.utils.createOrder.CreateOrderUtils

import java.util.ArrayList
import java.util.Collections

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class InnerSelectAddressActivity : BaseAmapSelectActivity() {


    /**
     * Read once from the launching intent; true means this screen picks the start point, false
     * means the end point.
     */
    val isStart: Boolean by lazy { intent.getBooleanExtra("isStart", false) }

    /**
     * Cities used by isAddressOpen and getTitleLeftText; it stays empty until initData's loaders
     * fill it, and while empty no address counts as open.
     */
    var mListCity: ArrayList<SortBean> = ArrayList()

    /**
     * Only passed on to the next screen; this class does not branch on it.
     */
    val isCallproxy: Boolean by lazy { intent.getBooleanExtra("isCallproxy", false) }

    /**
     * The shared order builder that both start and end picks are written into and read back from.
     */
    val utils: CreateOrderUtils by lazy { CreateOrderUtils.get() }

    /**
     * Clearing first keeps a repeated call from appending a second copy of the cities.
     */
    override fun initData() {
        mListCity.clear()
        if (isStart) {
            // Start mode needs a start address with a city; without one the city picker is opened
            // and this screen closes.
            if (utils?.startAddressBean == null) {
                startActivity<InnerSelectCityActivity>(
                    "isStart" to isStart,
                    "isCallproxy" to isCallproxy
                )
                finish()
            }
            // The server list is fetched at most once per process while the request succeeds,
            // because later calls reuse the cached MyApplication.openCityList.
            if (MyApplication.openCityList != null) {
                addStartCityData()
            } else {
                Api.get().post("passenger/order/inner/city/list", emptyMap<String, String>())
                    .defaultScheduler()
                    .subscribe(
                        object : RespSubscriber<List<CityBean>>(this, true) {
                            override fun showToast(): Boolean {
                                return true
                            }

                            override fun onError(code: Int, msg: String) {
                                super.onError(code, msg)
                                Log.e("utils", "code = $code , msg = $msg ")
                                // On failure the cache is still null, so addStartCityData adds
                                // nothing and mListCity stays empty.
                                addStartCityData()
                            }

                            override fun onSuccess(resp: Resp<List<CityBean>>?, msg: String?) {
                                // Caches the response for later screens and for startNext's city
                                // id lookup before the list is built.
                                MyApplication.openCityList = resp?.data
                                resp?.data
                                addStartCityData()
                            }
                        })
            }

        } else {
            addAllCityData()
        }
    }

    override fun initStartAddress(): LatLng? {
        // -1.0 is treated like a missing coordinate, so either value in lat or lng yields null.
        return if (utils?.startAddressBean?.lat == null || utils?.startAddressBean?.lat == -1.0 || utils?.startAddressBean?.lng == null || utils?.startAddressBean?.lng == -1.0)
            null
        else
            LatLng(
                utils?.startAddressBean?.lat ?: MyApplication.lat,
                utils?.startAddressBean?.lng ?: MyApplication.lon
            )
    }

    override fun titleLeftOnClick() {
        startActivity<InnerSelectCityActivity>("isStart" to isStart, "isCallproxy" to isCallproxy)
        finish()

    }

    /**
     * Looks up the stored address's adCode in the fixed table, e.g. 110200 becomes 110000, and
     * codes not in the table pass through unchanged; a null adCode becomes the text "null" through
     * toString.
     */
    override fun setAdCode(isStartAddress: Boolean): String {
        return if (isStartAddress)
            mapOf(
                "110100" to "110000",
                "110200" to "110000",
                "120100" to "120000",
                "120200" to "120000",
                "310100" to "310000",
                "310200" to "310000",
                "500100" to "500000",
                "500200" to "500000"
            )[utils?.startAddressBean?.adCode.toString()]
                ?: utils?.startAddressBean?.adCode.toString()
        else
            mapOf(
                "110100" to "110000",
                "110200" to "110000",
                "120100" to "120000",
                "120200" to "120000",
                "310100" to "310000",
                "310200" to "310000",
                "500100" to "500000",
                "500200" to "500000"
            )[utils?.endAddressBean?.adCode]
                ?: utils?.endAddressBean?.adCode.toString()
    }

    override fun isAddressOpen(
        poiItem: PoiItem?,
        result: DistrictItem?,
        address: RegeocodeAddress?
    ): Boolean {
        // Returns true as soon as one city's folded code equals the folded adcode of the picked
        // district; poiItem and address are not consulted.
        mListCity?.let {
            for (item in it) {
                val cityCode = mapOf(
                    "110100" to "110000",
                    "110200" to "110000",
                    "120100" to "120000",
                    "120200" to "120000",
                    "310100" to "310000",
                    "310200" to "310000",
                    "500100" to "500000",
                    "500200" to "500000"
                )[item.code] ?: item.code
                if (cityCode == mapOf(
                        "110100" to "110000",
                        "110200" to "110000",
                        "120100" to "120000",
                        "120200" to "120000",
                        "310100" to "310000",
                        "310200" to "310000",
                        "500100" to "500000",
                        "500200" to "500000"
                    )[result?.adcode] ?: result?.adcode) {
                    return true
                }
            }
        }
        return false
    }

    override fun getTitleLeftText(poiItem: PoiItem?, result: DistrictItem?): String {
        for (item in mListCity) {

            // Same folding as isAddressOpen: e.g. a city coded 310200 and a district coded 310100
            // both become 310000 and so match.
            val cityCode = if (item.code in mapOf(
                    "110100" to "110000",
                    "110200" to "110000",
                    "120100" to "120000",
                    "120200" to "120000",
                    "310100" to "310000",
                    "310200" to "310000",
                    "500100" to "500000",
                    "500200" to "500000"
                )
            ) checkNotNull(mapOf(
                "110100" to "110000",
                "110200" to "110000",
                "120100" to "120000",
                "120200" to "120000",
                "310100" to "310000",
                "310200" to "310000",
                "500100" to "500000",
                "500200" to "500000"
            )[item.code]) { "cityCode" } else item.code

            val resultCode = if (result?.adcode in mapOf(
                    "110100" to "110000",
                    "110200" to "110000",
                    "120100" to "120000",
                    "120200" to "120000",
                    "310100" to "310000",
                    "310200" to "310000",
                    "500100" to "500000",
                    "500200" to "500000"
                )
            ) checkNotNull(mapOf(
                "110100" to "110000",
                "110200" to "110000",
                "120100" to "120000",
                "120200" to "120000",
                "310100" to "310000",
                "310200" to "310000",
                "500100" to "500000",
                "500200" to "500000"
            )[result?.adcode]) { "cityCode" } else result?.adcode
            if (cityCode == resultCode) {
                // The first matching city in sorted order gives the title; a null name gives an
                // empty title.
                return item.name ?: ""
            }
        }

        // With no match, e.g. while mListCity is still empty, the title falls back to the stored
        // address's city.
        return initTitleLeftText()
    }

    override fun isStartAddress(): Boolean {
        return isStart
    }

    override fun initTitleLeftText(): String {
        if (isStart) {
            return utils?.startAddressBean?.cityName ?: ""
        } else {
            // Before an end point exists, the end picker shows the start city's name.
            return if (utils?.endAddressBean == null) utils?.startAddressBean?.cityName
                ?: "" else utils?.endAddressBean?.cityName ?: ""

        }
    }


    override fun startNext(poiItem: PoiItem, result: DistrictItem) {
        val addressBean = SearchAddressBean(poiItem)
        addressBean.adCode = result.adcode
        // Finds the first city group containing a city whose code equals the district adcode
        // exactly, without folding, and takes that city's id; with no match or no cached list,
        // cityId is null and is stored as the text "null".
        val cityId = MyApplication.openCityList?.asSequence()?.filter {
            it.data?.asSequence()?.filter { city ->
                val flag = city.code == result.adcode
                flag
            }?.any() ?: false
        }?.map {
            it.data?.asSequence()?.filter { city ->
                val flag = city.code == result.adcode
                flag
            }?.toList()
        }?.firstOrNull()?.firstOrNull()?.id
        addressBean.cityId = cityId.toString()
        // The pick reaches callers three ways: the shared utils, a sticky EventBus post and the
        // result intent under "data".
        utils?.startAddressBean = addressBean
        EventBus.getDefault().postSticky(addressBean)
        intent.putExtra(
            "data", addressBean
        )
        // RESULT_OK plus the extra lets a caller that used startActivityForResult read the chosen
        // address.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun getSearchCode(): String {
        // cityDistrict is inherited; until it is set, the code comes from the stored start or end
        // address instead.
        return if (cityDistrict == null) {
            setAdCode(isStartAddress())
        } else {
            mapOf(
                "110100" to "110000",
                "110200" to "110000",
                "120100" to "120000",
                "120200" to "120000",
                "310100" to "310000",
                "310200" to "310000",
                "500100" to "500000",
                "500200" to "500000"
            )[cityDistrict?.adcode] ?: cityDistrict?.adcode ?: setAdCode(isStartAddress())
        }
    }

    /**
     * The end address keeps the unfolded district adcode, while the start path also records a city
     * id.
     */
    override fun endNext(poiItem: PoiItem, result: DistrictItem) {
        utils?.endAddressBean = SearchAddressBean(poiItem)
        utils?.endAddressBean?.adCode = result.adcode
        // CreateOrderActivity opens only when isCreateDataNull returns true; either way this
        // screen closes.
        if (utils?.isCreateDataNull() == true) {
            startActivity<CreateOrderActivity>("isCallproxy" to isCallproxy)
        }
        finish()
    }

    private fun addAllCityData() {
        //在子线程中解析城市数据
        Thread {
            // The TypeToken lets Gson build an array of CityBean.CaityData from the bundled
            // string.
            val type = object : TypeToken<Array<CityBean.CaityData>>() {}.type
            val listName = Gson().fromJson<Array<CityBean.CaityData>>(
                resources.getString(R.string.city_all),
                type
            )
            val list = ArrayList<SortBean>()
            for (itemBean in listName) {
                list.add(SortBean(itemBean))
            }
            //对数据进行排序
            Collections.sort(list, SortComparator())
            // The finished list replaces mListCity on the UI thread, so readers on the main thread
            // never see a half-built list.
            runOnUiThread { mListCity = list }
        }.start()


    }

    /**
     * Flattens every group's cities into mListCity; a null cache adds nothing.
     */
    private fun addStartCityData() {
        MyApplication.openCityList?.forEach { cityBean ->

            cityBean.data?.forEach { item ->
                mListCity.add(SortBean(item))

            }
            //对数据进行排序
            Collections.sort(mListCity, SortComparator())
        }
    }

    /**
     * Start mode, or an end point without usable coordinates (null or -1.0), keeps the base
     * centring; otherwise the camera moves to the stored end point.
     */
    override fun setMapCenter() {
        if (isStart || utils?.endAddressBean?.lat == null || utils?.endAddressBean?.lat == -1.0 || utils?.endAddressBean?.lng == null || utils?.endAddressBean?.lng == -1.0) {
            super.setMapCenter()
        } else {
            findViewById<MapView>(R.id.mapView).map.animateCamera(
                CameraUpdateFactory.changeLatLng(
                    LatLng(
                        utils?.endAddressBean?.lat ?: MyApplication.lat,
                        utils?.endAddressBean?.lng ?: MyApplication.lon
                    )
                )
            )
        }
    }

}
