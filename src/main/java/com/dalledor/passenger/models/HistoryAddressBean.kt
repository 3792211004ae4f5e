/*
 * Holds one previously used address with city name, code, id and coordinates. The class is open so
 * it can be subclassed. Coordinates default to 0.0.
 */
package com.dalledor.passenger.models

open class HistoryAddressBean{
    var address          : String?   = ""    //地址​
    var cityName         : String?   = ""    //​​地址名字​
    var cityCode         : String?   = ""    //城市编码​​
    var detailedAddress  : String?   = ""    //省市区,​​
    var cityId           : String?   = ""    //城市id
    var lat              : Double?   = 0.0   //纬度​​
    var lon              : Double?   = 0.0   //经度​​
}
