/*
 * Only socket_ip is a constructor property, so equals, hashCode, copy and toString ignore port and
 * baseUrl.
 */
package com.dalledor.passenger.models

data class ConfigBean(
    var socket_ip: String? = ""

){

    var port: Int? = 0

    var baseUrl: String? = ""

}
