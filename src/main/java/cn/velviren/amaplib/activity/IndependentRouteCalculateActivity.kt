/*
 * Shows a MapView as the whole screen and forwards each lifecycle call to it. It reads four double
 * extras as the start and end points, runs searchRouteResult, and draws the result with
 * showRouteResult. The companion's startActivity writes the same four keys.
 */
package cn.velviren.amaplib.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import cn.velviren.amaplib.util.initAMap
import cn.velviren.amaplib.util.searchRouteResult
import cn.velviren.amaplib.util.showRouteResult

import com.amap.api.maps.MapView
import com.amap.api.services.core.LatLonPoint

/**
 * Calculates a driving route between the start and end coordinates it is started with and shows it on
 * a full-screen map, fitted to the route.
 */
class IndependentRouteCalculateActivity : AppCompatActivity() {

    private lateinit var mapView: MapView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mapView = MapView(this)
        setContentView(mapView)
        // The MapView gets its saved state right after it is attached and before initAMap or the
        // search use it.
        mapView.onCreate(savedInstanceState)
        mapView.initAMap()
        // A missing extra reads as 0.0, so a launch that does not go through startActivity
        // searches from or to (0, 0).
        val start = LatLonPoint(intent.getDoubleExtra(START_LAT, 0.0), intent.getDoubleExtra(START_LON, 0.0))
        val end = LatLonPoint(intent.getDoubleExtra(END_LAT, 0.0), intent.getDoubleExtra(END_LON, 0.0))
        // The callback draws the result on this activity's map, using the activity as the context.
        searchRouteResult(start, end) { result ->
            mapView.showRouteResult(this, result)
        }
    }

    override fun onResume() {
        super.onResume()
        // Each resume, pause, save and destroy reaches the MapView after the activity's own step,
        // keeping the map's lifecycle paired with the screen.
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
    }

    companion object {
        /**
         * The keys are private, so only the companion's startActivity can fill them.
         */
        private const val START_LAT = "startLat"
        private const val START_LON = "startLon"
        private const val END_LAT = "endLat"
        private const val END_LON = "endLon"

        /**
         * Opens the route screen for the route from (startLat, startLon) to (endLat, endLon).
         */
        fun startActivity(context: Context, startLat: Double, startLon: Double, endLat: Double, endLon: Double) {
            context.startActivity(
                Intent(context, IndependentRouteCalculateActivity::class.java)
                    .putExtra(START_LAT, startLat)
                    .putExtra(START_LON, startLon)
                    .putExtra(END_LAT, endLat)
                    .putExtra(END_LON, endLon)
            )
        }
    }
}
