/*
 * Pairs a map POI with optional city data and a status saying which city-data case applies. The
 * three constructors set the POI together with the city, the type, or both.
 */
package com.dalledor.passenger.models.event

import com.amap.api.services.core.PoiItem
import com.dalledor.passenger.models.CityBean

class MapPoiAddressBean {

    constructor(poi: PoiItem?, cityBean: CityBean.CaityData) {
        this.poi = poi
        this.cityBean = cityBean
    }

    constructor(poi: PoiItem?, cityBean: CityBean.CaityData, isPoi: IsPoiType) {
        this.poi = poi
        this.cityBean = cityBean
        this.isPoiType = isPoi
    }


    constructor(poiItem: PoiItem?, isPoiType: IsPoiType) {
        this.poi = poiItem
        this.isPoiType = isPoiType
    }

    enum class IsPoiType {
        ISPOS_NOADD_ALL,//没有找到城市数据
        ISPOS_OKADD,//找到城市数据,并下发了地址
        ISPOS_NOOPEN,//城市没有开通，并未下发数据
        ISPOS_OKADD_INTER,//找到跨城数据，并下发了数据
        ISPOS_NOOPEN_INTER,//城市没有开通跨城，并未下发数据
        ISPOS_OKADD_AGENT_DRIVING,//找到代驾数据，并下发了数据
        ISPOS_NOOPEN_AGENT_DRIVING,//城市没有开通代驾，并未下发数据
        GET_ADD_INNER,//只是获取到
        GET_ADD_INTER//只是获取到
    }

    /**
     * Keeps ISPOS_NOADD_ALL when the first constructor, which takes no type, is used.
     */
    var isPoiType = IsPoiType.ISPOS_NOADD_ALL
    var poi: PoiItem? = null
    /**
     * Stays null only when built by the POI-and-type constructor.
     */
    var cityBean: CityBean.CaityData? = null
}
