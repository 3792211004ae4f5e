/*
 * Keeps cached lists of inter-city codes and checks addresses against them. initMap flattens a
 * two-level CityBean list into county codes and city codes. isThisAddOpen and isThisCityAddOpen
 * test membership and return false until initMap has run. The getInter* lookups walk
 * MyApplication.interCityList directly, so they reflect that list rather than the cached codes.
 */
package com.dalledor.passenger.utils

import cn.kt.baselib.utils.log
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.RegeocodeAddress
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.CityBean

object InterCityOpenUtlis {
    var countyMap: ArrayList<String>? = null
    var cityMap: ArrayList<String>? = null

    fun initMap(data:List<CityBean>?){
        // An existing list is cleared and reused, so a repeated call replaces the codes instead of
        // adding to them.
        countyMap.let {
            if (it == null) countyMap = arrayListOf() else it.clear()
        }
        cityMap.let {
            if (it == null) cityMap = arrayListOf() else it.clear()
        }
        // Codes from each city's nested list go to countyMap, and each city's own code goes to
        // cityMap. Null data leaves both lists empty but non-null.
        data?.forEach { s ->
            s.data?.forEach { s1 ->
                s1.list?.forEach {
                    countyMap?.add(it.code)
                }
                cityMap?.add(s1.code)
            }
        }
        log("InterCityOpenUtlis  map == ${countyMap}")
    }

    /**
     * 判断是否开通跨城
     */
    fun isThisAddOpen(addPoi:RegeocodeAddress?):Boolean {
        countyMap.let {
            if (it == null) return false
        }
        log("InterCityOpenUtlis  addPoi.adcode = ${addPoi?.adCode}")
        return countyMap?.contains(addPoi?.adCode) ?: false
    }

    fun isThisCityAddOpen(code:String?):Boolean {
        cityMap.let {
            if (it == null) return false
        }
        // A null or empty code returns false before the lookup and the log line.
        if(code.isNullOrEmpty()) return false
        log("InterCityOpenUtlis  code = ${code}")
        return cityMap?.contains(code) ?: false
    }

    /**
     * 获取 跨城地址信息
     */
    fun getInterCounty(addPoi: RegeocodeAddress?):CityBean.CaityData?{
        MyApplication.interCityList?.forEach {
          it.data?.forEach {
              it.list?.forEach {
                  if (it.code == addPoi?.adCode) {
                      return it
                  }
              }
          }
        }
        return null
    }

    fun getInterCounty(poiItem:PoiItem?):CityBean.CaityData?{
        MyApplication.interCityList?.forEach {
            it.data?.forEach {
                it.list?.forEach {
                    // Both sides drop every 区 and 县 before comparing, so 朝阳区 matches 朝阳. The first
                    // match in list order is returned.
                    if (it.name?.replace("区","")?.replace("县","") == poiItem?.adName?.replace("区","")?.replace("县","")) {
                        return it
                    }
                }
            }
        }
        return null
    }

    /**
     * Only the city level is searched, not the nested county lists. A missing match or a null list
     * returns null.
     */
    fun getInterCity(code:String?):CityBean.CaityData?{
        MyApplication.interCityList?.forEach {
            it.data?.forEach {
                if (it.code == code) {
                    return it
                }
            }
        }
        return null
    }
}
