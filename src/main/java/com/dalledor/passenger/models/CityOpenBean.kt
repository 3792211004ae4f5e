/*
 * Holds a city's operating flag and ids, with isOperating defaulting to 0.
 */
package com.dalledor.passenger.models

class CityOpenBean {
    var isOperating: Int = 0
    var cityId = ""
    var cityCode = ""
    override fun toString(): String {
        return "CityOpenBean(isOperating=$isOperating, cityId='$cityId', cityCode='$cityCode')"
    }
}
