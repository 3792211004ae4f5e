/*
 * Base activity that hosts an AMap MapView. Subclasses supply the layout and the view. This class
 * inflates the layout, forwards lifecycle events to the map, and sets a normal map type with no
 * zoom controls and an initial relative zoom of six levels. It then calls the initMapView hook. It
 * also provides camera helpers that pan to one point or fit two points into view.
 */
package com.dalledor.passenger.ui.base

import android.os.Bundle
import android.os.PersistableBundle

import cn.kt.baselib.activity.BaseActivity

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.dalledor.passenger.application.MyApplication

abstract class BaseMapViewActivity : BaseActivity() {
    abstract val layout: Int
    abstract val mapView: MapView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before mapView is read, so a subclass can return a view found in that
        // layout.
        setContentView(layout)
        mapView?.onCreate(savedInstanceState)
        mapView?.let {
            it.map.mapType = AMap.MAP_TYPE_NORMAL
            it.map.uiSettings.isZoomControlsEnabled = false
            if (savedInstanceState == null) it.map.moveCamera(CameraUpdateFactory.zoomBy(6f))
        }
        initMapView()
    }

    open fun initMapView() {

    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()

    }

    override fun onDestroy() {
        super.onDestroy()
        mapView?.onDestroy()

    }

    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)
        mapView?.onSaveInstanceState(outState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView?.onSaveInstanceState(outState)
    }

    /**
     * Defaults to the coordinates stored on the application. changeLatLng moves only the centre
     * and keeps the current zoom.
     */
    fun locationClick(lat: Double = MyApplication.lat, lng: Double = MyApplication.lon) {
        mapView?.map!!.animateCamera(CameraUpdateFactory.changeLatLng(LatLng(lat, lng)))
    }

    fun locationClick(startLat: Double?, startLng: Double?, endLat: Double?, endLng: Double?) {
        val builder = LatLngBounds.builder()
        // A null coordinate becomes 0.0, so a missing end point puts (0, 0) into the bounds. The
        // 380 passed below is the padding in pixels around the fitted box.
        builder.include(LatLng(startLat ?: 0.0, startLng ?: 0.0))
        builder.include(LatLng(endLat ?: 0.0, endLng ?: 0.0))
        mapView?.map?.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 380))
    }

}
