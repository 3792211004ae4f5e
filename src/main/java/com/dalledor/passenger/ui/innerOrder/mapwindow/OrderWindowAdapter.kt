package com.dalledor.passenger.ui.innerOrder.mapwindow

import android.content.Context
import android.view.View
import com.amap.api.maps.AMap
import com.amap.api.maps.model.Marker
import com.dalledor.passenger.R

/**
 * Supplies AMap marker info windows; the marker argument is ignored, so every marker shows the
 * same start layout.
 */
class OrderWindowAdapter(context : Context) : AMap.InfoWindowAdapter {
    var context : Context? = context
    /**
     * Each call inflates a fresh view; nothing is cached between calls.
     */
    override fun getInfoContents(p0: Marker?): View {
        return View.inflate(context, R.layout.view_orderwindow_start, null)
    }

    /**
     * Same layout as getInfoContents, inflated with no parent view group.
     */
    override fun getInfoWindow(p0: Marker?): View {
        return View.inflate(context, R.layout.view_orderwindow_start, null)
    }

}
