/*
 * Pairs a possibly null AMap location with a type string.
 */
package com.dalledor.passenger.models.event

import com.amap.api.location.AMapLocation

class LocationBean( var location: AMapLocation?,var type:String){
}
