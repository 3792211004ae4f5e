/*
 * Carries a driver's longitude, latitude, route ID and driver ID as strings, each starting empty.
 */
package com.dalledor.passenger.models

class InterDriverLocationBean{
      var   lon :String ? = ""
      var   lat :String ? = ""
      var   routerId :String ? = ""
      var   driverId :String ? = ""
}
