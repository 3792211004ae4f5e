/*
 * Holds a single nullable base URL string that defaults to empty.
 */
package com.dalledor.passenger.models

data class Config(
    
    var baseUrl: String? = ""

)
