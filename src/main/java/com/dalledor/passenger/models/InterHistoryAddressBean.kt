/*
 * Adds an area code, area name and id to HistoryAddressBean, each starting as an empty string.
 */
package com.dalledor.passenger.models

class InterHistoryAddressBean : HistoryAddressBean(){
    var areaCode: String = ""//所属地区编码
    var areaName: String = ""// 所属地区名称
    var id: String = ""   //id
}
