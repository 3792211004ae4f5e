/*
 * Applies the result of a reverse-geocode lookup for a chosen POI to the map-select activity. It
 * takes the district found earlier and the geocoded address, then asks the activity whether
 * service is open there. If it is, the POI, district and address are stored on the activity, and
 * the POI title is shown in the mark, the bottom text and the search bar. Otherwise those three
 * fields are cleared and a status message is shown.
 */
package com.dalledor.passenger.ui.base

import android.widget.TextView

import cn.kt.baselib.utils.log

import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.PoiItem
import com.amap.api.services.district.DistrictItem
import com.amap.api.services.geocoder.RegeocodeAddress
import com.dalledor.passenger.R
import com.dalledor.passenger.widget.AddressInputLayout
import com.dalledor.passenger.widget.ThisMarkView

import kotlin.jvm.internal.Ref

/**
 *  poi 高德地址
 *  result 行政区划
 *  it 高德逆地理编码获取的地址信息
 */
class PoiAddressCallback(
    private val result: DistrictItem?,
    private val poi: Ref.ObjectRef<*>,
    private val activity: BaseAmapSelectActivity,
    private val latLng: LatLng
) :
    Function1<RegeocodeAddress?, Unit> {
    override fun invoke(it: RegeocodeAddress?) {
        // Both the district and the address must be present. If either is null, the no-location
        // message is shown.
        if (result != null && it != null) {
            log(activity, "行政区划:$result  区县信息:$it")
            // poi is an untyped Ref, so each use casts element to PoiItem. The cast throws if
            // element is null or is not a PoiItem.
            if (activity.isAddressOpen(poi.element as PoiItem, result, it)) {
                activity.poiItem = poi.element as PoiItem
                activity.cityDistrict = result
                activity.addressAdcod = it
                activity.findViewById<ThisMarkView>(R.id.home_mark).setText((poi.element as PoiItem).title)
                activity.findViewById<TextView>(R.id.baseac_amap_bottom_address).text =
                    (poi.element as PoiItem).title
                activity.findViewById<AddressInputLayout>(R.id.baseac_amap_title_search).setLeftText(
                    activity.getTitleLeftText(poi.element as PoiItem, result)
                )
                activity.findViewById<AddressInputLayout>(R.id.baseac_amap_title_search).setText(
                    (poi.element as PoiItem).title
                )
            } else {
                activity.findViewById<ThisMarkView>(R.id.home_mark).setText("当前区域暂未开通")
                activity.findViewById<TextView>(R.id.baseac_amap_bottom_address).text = "当前区域暂未开通"
                // poiItem, cityDistrict and addressAdcod are cleared together, so no POI from an
                // earlier pick stays selected for a closed area.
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
