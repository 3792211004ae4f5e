/*
 * Holds one address chosen on the ride-hailing search screen, built from map POI results, city
 * list entries, map-picker results, history records or a plain name and detail pair. Each
 * constructor fills only the fields its source carries and leaves the rest at their defaults.
 * Later, setAddressName and setCity overwrite the address part and the city part separately.
 * isDataNull reports whether the required fields are filled.
 */
package com.dalledor.passenger.models

import com.amap.api.services.core.PoiItem
import com.dalledor.passenger.models.event.MapPoiAddressBean

import java.io.Serializable

/**
 * 呼叫专车  搜索页面 实体类
 */
class SearchAddressBean : Serializable {
    var isHistory = false                       //是否是历史地址
    var addressName = ""                        //地址名称
    var detailName = ""                         //详细地址
    var cityName = ""                           //城市名称
    var cityCode = ""                           //城市编码
    var adName = ""                             //地区名称
    var adCode = ""                             //地区编码
    var cityId = ""                             //城市ID
    /**
     * Coordinates start at -1.0 and keep it in constructors that take no location; the map-picker
     * and history constructors use 0.0 when the source coordinate is null.
     */
    var lat = -1.0                              //纬度
    var lng = -1.0                              //经度

    constructor()


    constructor(item: PoiItem) {
        addressName = item.title
        // The detail line joins city, district and snippet with no separator.
        detailName = "${item.cityName}${item.adName}${item.snippet}"
        cityName = item.cityName
        adName = item.adName
        lat = item.latLonPoint.latitude
        lng = item.latLonPoint.longitude
    }

    constructor(data: CityBean.CaityData?) {
        // A Kotlin string template turns null into the text "null", so a null data gives "null" in
        // every field here rather than an empty string; the other templated assignments behave the
        // same way.
        cityName = "${data?.name}"
        adName = "${data?.name}"
        adCode = "${data?.code}"
        cityId = "${data?.id}"
        cityCode = "${data?.cityCode}"
    }

    constructor(data: SortBean) {
        cityName = "${data.name}"
        adCode = data.code
        cityId = data.id
    }

    /**
     * 地图选点页面返回 细节
     */
    constructor(bean: MapPoiAddressBean) {
        addressName = "${bean.poi?.title}"
        detailName = "${bean.poi?.cityName}${bean.poi?.adName}${bean.poi?.snippet}"
        adName = "${bean.poi?.adName}"
        cityName = "${bean.cityBean?.name}"
        adCode = "${bean.cityBean?.code}"
        cityCode = "${bean.cityBean?.cityCode}"
        cityId = "${bean.cityBean?.id}"
        lat = bean.poi?.latLonPoint?.latitude ?: 0.0
        lng = bean.poi?.latLonPoint?.longitude ?: 0.0
    }

    /**
     * adName takes the record's address and adCode takes its cityCode, while cityCode keeps its
     * empty default.
     */
    constructor(isHistory: Boolean = false, item: HistoryAddressBean) {
        this.isHistory = isHistory
        addressName = "${item.address}"
        detailName = "${item.detailedAddress}"
        cityName = "${item.cityName}"
        adName = "${item.address}"
        adCode = "${item.cityCode}"
        cityId = "${item.cityId}"
        lat = item.lat ?: 0.0
        lng = item.lon ?: 0.0
    }

    /**
     * 跨城时的历史地址
     */
    constructor(isHistory: Boolean = false, item: InterHistoryAddressBean) {
        this.isHistory = isHistory
        addressName = "${item.address}"
        detailName = "${item.detailedAddress}"
        cityName = "${item.cityName}"
        cityCode = "${item.cityCode}"
        adName = "${item.areaName}"
        adCode = "${item.areaCode}"
        cityId = "${item.cityId}"
        lat = item.lat ?: 0.0
        lng = item.lon ?: 0.0
    }

    constructor(isHistory: Boolean, name: String, detailName: String) {
        addressName = name
        this.detailName = detailName
        this.isHistory = isHistory
    }


    /**
     * Replaces only name, detail and coordinates and leaves the city fields alone; a null data
     * sets both texts to "null" and both coordinates to 0.0.
     */
    fun setAddressName(data: SearchAddressBean?) {
        this.addressName = "${data?.addressName}"
        this.detailName = "${data?.detailName}"
        this.lat = data?.lat ?: 0.0
        this.lng = data?.lng ?: 0.0
    }

    fun setCity(city: SortBean?) {
        if (city != null) {
            this.cityName = "${city.name}"
            this.adCode = city.code
            this.cityId = city.id
        }
    }

    /**
     * Copies city name, district name, district code and city ID but not cityCode; a null argument
     * changes nothing.
     */
    fun setCity(data: SearchAddressBean?) {
        if (data != null) {
            this.cityName = data.cityName
            this.adName = data.adName
            this.adCode = data.adCode
            this.cityId = data.cityId
        }
    }
    /**
     * Returns true only when every required text field is non-empty; with isStart false, adCode
     * and cityId may be empty. For example, a bean from the SortBean constructor has an empty
     * addressName, so it returns false for either isStart. The text "null" counts as non-empty.
     */
    fun isDataNull(isStart:Boolean=true):Boolean{
        if (addressName.isEmpty()){
            return false
        }
        if (detailName.isEmpty()){
            return false
        }
        if (cityName.isEmpty()){
            return false
        }
        if (adName.isEmpty()){
            return false
        }
        if (adCode.isEmpty() && isStart){
            return false
        }
        if (cityId.isEmpty() && isStart){
            return false
        }
        return true
    }

    override fun toString(): String {
        return "SearchAddressBean(isHistory=$isHistory, addressName='$addressName', detailName='$detailName', cityName='$cityName', cityCode='$cityCode', adName='$adName', adCode='$adCode', cityId='$cityId', lat=$lat, lng=$lng)"
    }


}
