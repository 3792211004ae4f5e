/*
 * Opens MapMainActivity, follows the screen it starts and checks that
 * IndependentRouteCalculateActivity draws a drive route. The route's polyline points must run from
 * the start LatLng to the end LatLng, with markers on both ends and a camera target inside the
 * route's bounding box.
 */
package cn.velviren.amaplib

import android.content.Intent
import android.view.ViewGroup
import cn.velviren.amaplib.activity.IndependentRouteCalculateActivity
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.dalledor.passenger.AppTest
import com.dalledor.passenger.application.MyApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The map library's navigation screen computes a drive route through the AMap stand-in and shows it. */
class MapMainActivityTest : AppTest() {

    @Test
    fun showsTheDriveRoute() {
        val main = start(MapMainActivity::class.java, Intent(MyApplication.instance, MapMainActivity::class.java))
        val route = follow(main)
        assertTrue(route is IndependentRouteCalculateActivity)
        // The MapView is taken as the first child of the content view, so wrapping the map in
        // another layout would break this lookup.
        val map = (route.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as MapView).map
        waitFor { map.polylines.isNotEmpty() }
        // The points of all polylines are joined in order, so first() and last() are the route's
        // two ends even when the route comes in several segments.
        val points = map.polylines.flatMap { it.points }
        assertEquals(LatLng(37.790273, 112.554146), points.first())
        assertEquals(LatLng(37.795844, 112.613107), points.last())
        val markers = map.mapScreenMarkers.map { it.position }
        assertTrue(markers.contains(points.first()) && markers.contains(points.last()))
        // the camera is fitted to the route
        val target = map.cameraPosition.target
        assertTrue(target.latitude in 37.790273..37.795844 && target.longitude in 112.554146..112.613107)
    }
}
