package cn.velviren.amaplib.util

import android.content.Context
import android.graphics.Bitmap
import android.view.View

import com.amap.api.services.district.DistrictItem

/**
 * 将view转换为bitmap: the same drawing as View.convertViewToBitmap, for callers that pass the view.
 */
fun convertViewToBitmap(view: View): Bitmap = view.convertViewToBitmap()

/**
 * Walks down the tree through each first subDistrict until an item's level equals level ("city" when
 * level is null). Returns null when data is null or the chain runs out. context is not needed for the walk.
 */
fun getCityLevel(context: Context?, data: DistrictItem?, level: String? = "city"): DistrictItem? {
    data ?: return null
    return if (data.level == (level ?: "city")) {
        data
    } else {
        getCityLevel(context, data.subDistrict?.firstOrNull(), level)
    }
}
