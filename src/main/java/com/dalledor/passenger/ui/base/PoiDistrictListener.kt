/*
 * Handles an AMap district search for a picked POI, then runs a reverse-geocode lookup through
 * activity.getAdCode to decide how the map-select screen shows that POI. On a successful search,
 * getCityLevel reduces the first district, using level, to the DistrictItem that the open-area
 * check takes. The getAdCode callback applies the same three outcomes as PoiAddressCallback: the
 * POI is stored and shown, the area is not open, or there is no location info. Each outcome writes
 * poiItem, cityDistrict and addressAdcod together. getAdCode is called on both branches, so the
 * screen is updated whether or not the district search worked.
 */
package com.dalledor.passenger.ui.base

import android.content.Context
import android.widget.TextView

import cn.kt.baselib.utils.log
import cn.velviren.amaplib.util.getCityLevel

import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.PoiItem
import com.amap.api.services.district.DistrictItem
import com.amap.api.services.district.DistrictResult
import com.amap.api.services.district.DistrictSearch
import com.dalledor.passenger.R
import com.dalledor.passenger.widget.AddressInputLayout
import com.dalledor.passenger.widget.ThisMarkView

import kotlin.jvm.internal.Ref

class PoiDistrictListener(
    private val cityContext: Context,
    private val level: String?,
    private val poi: Ref.ObjectRef<*>,
    private val activity: BaseAmapSelectActivity,
    private val latLng: LatLng
) : DistrictSearch.OnDistrictSearchListener {

    override fun onDistrictSearched(result: DistrictResult) {
        // Declared once and assigned in each branch, so the callbacks below capture a fixed value.
        val cityLevel: DistrictItem?
        if (result.aMapException.errorCode == 1000) {
            // Only the first returned district is used; a null or empty district list passes null to
            // getCityLevel.
            cityLevel = getCityLevel(cityContext, result.district?.firstOrNull(), level)
            // The callback reads poi.element when it runs, not when getAdCode is called, so it
            // shows whatever POI the Ref holds at that moment.
            activity.getAdCode(latLng) {
                if (cityLevel != null && it != null) {
                    log(activity, "行政区划:$cityLevel  区县信息:$it")
                    // isAddressOpen chooses between selecting the POI and the closed-area message.
                    // Each cast throws if poi.element is null or is not a PoiItem.
                    if (activity.isAddressOpen(poi.element as PoiItem, cityLevel, it)) {
                        activity.poiItem = poi.element as PoiItem
                        activity.cityDistrict = cityLevel
                        activity.addressAdcod = it
                        activity.findViewById<ThisMarkView>(R.id.home_mark).setText((poi.element as PoiItem).title)
                        activity.findViewById<TextView>(R.id.baseac_amap_bottom_address).text =
                            (poi.element as PoiItem).title
                        // The left part of the search bar gets the activity's label built from the
                        // POI and the district, and the main text gets the POI title.
                        activity.findViewById<AddressInputLayout>(R.id.baseac_amap_title_search).setLeftText(
                            activity.getTitleLeftText(poi.element as PoiItem, cityLevel)
                        )
                        activity.findViewById<AddressInputLayout>(R.id.baseac_amap_title_search).setText(
                            (poi.element as PoiItem).title
                        )
                    } else {
                        // For a closed area, the message replaces the title in the mark and the
                        // bottom view. The search bar keeps its previous text.
                        activity.findViewById<ThisMarkView>(R.id.home_mark).setText("当前区域暂未开通")
                        activity.findViewById<TextView>(R.id.baseac_amap_bottom_address).text = "当前区域暂未开通"
                        activity.poiItem = null
                        activity.cityDistrict = null
                        activity.addressAdcod = null
                    }

                } else {
                    // A missing district or address clears the selection, so a later step cannot
                    // use a POI left over from an earlier pick.
                    activity.findViewById<ThisMarkView>(R.id.home_mark).setText("暂无位置信息")
                    activity.findViewById<TextView>(R.id.baseac_amap_bottom_address).text = "暂无位置信息"
                    activity.poiItem = null
                    activity.cityDistrict = null
                    activity.addressAdcod = null
                }
            }
        } else {
            // A failed search leaves cityLevel null. getAdCode still runs, and its callback then
            // shows the no-location message and clears the selection.
            cityLevel = null
            activity.getAdCode(latLng) {
                if (cityLevel != null && it != null) {
                    log(activity, "行政区划:$cityLevel  区县信息:$it")
                    if (activity.isAddressOpen(poi.element as PoiItem, cityLevel, it)) {
                        activity.poiItem = poi.element as PoiItem
                        activity.cityDistrict = cityLevel
                        activity.addressAdcod = it
                        activity.findViewById<ThisMarkView>(R.id.home_mark).setText((poi.element as PoiItem).title)
                        activity.findViewById<TextView>(R.id.baseac_amap_bottom_address).text =
                            (poi.element as PoiItem).title
                        activity.findViewById<AddressInputLayout>(R.id.baseac_amap_title_search).setLeftText(
                            activity.getTitleLeftText(poi.element as PoiItem, cityLevel)
                        )
                        activity.findViewById<AddressInputLayout>(R.id.baseac_amap_title_search).setText(
                            (poi.element as PoiItem).title
                        )
                    } else {
                        activity.findViewById<ThisMarkView>(R.id.home_mark).setText("当前区域暂未开通")
                        activity.findViewById<TextView>(R.id.baseac_amap_bottom_address).text = "当前区域暂未开通"
                        activity.poiItem = null
                        activity.cityDistrict = null
                        activity.addressAdcod = null
                    }

                } else {
                    activity.findViewById<ThisMarkView>(R.id.home_mark).setText("暂无位置信息")
                    activity.findViewById<TextView>(R.id.baseac_amap_bottom_address).text = "暂无位置信息"
                    activity.poiItem = null
                    activity.cityDistrict = null
                    activity.addressAdcod = null
                }
            }
        }
    }
}
