/*
 * Streams a JSON array of bus lines through Gson's JsonReader into BusLineBean objects. parse
 * opens the outer array and hands each element to readMessage. readMessage fills the line's fields
 * and passes every element of its busList array to readBus, which appends a BusLineInfoBean to
 * that line. The reader must sit just before the outer array.
 */
package com.dalledor.passenger.ui.bus

import com.google.gson.stream.JsonReader
import com.dalledor.passenger.models.BusLineBean
import com.dalledor.passenger.models.BusLineInfoBean
import java.util.ArrayList

class AllBusJsonParse(readerc: JsonReader) {
    var jsReader: JsonReader? = readerc

    fun parse(): ArrayList<BusLineBean> {
        jsReader?.beginArray()
        val list: ArrayList<BusLineBean> = ArrayList()
        while (jsReader != null && jsReader!!.hasNext()) {
            readMessage(jsReader, list)
        }
        jsReader?.endArray()
        return list
    }

    private fun readMessage(jsReader: JsonReader?, list: ArrayList<BusLineBean>) {
        val bean = BusLineBean()
        // Added before its fields are read, so the list keeps JSON order, and an empty object
        // still yields a bean.
        list.add(bean)
        jsReader?.beginObject()
        while (jsReader != null && jsReader.hasNext()) {
            when (jsReader.nextName()) {
                "lineName" -> bean.lineName = jsReader.nextString()
                "finalName" -> bean.finalName = jsReader.nextString()
                "showLine" -> bean.isShow = jsReader.nextBoolean()
                "busList" -> {
                    jsReader.beginArray()
                    while (jsReader.hasNext()) {
                        readBus(jsReader, bean)
                    }
                    jsReader.endArray()
                }
                else -> jsReader.skipValue()
            }
        }
        jsReader?.endObject()
    }

    private fun readBus(jsReader: JsonReader?, bean: BusLineBean) {
        jsReader?.beginObject()
        val busInfoBean = BusLineInfoBean()
        // Stations are appended in array order; orderBy is stored as read and nothing here sorts
        // by it.
        bean.busListAdd(busInfoBean)
        while (jsReader != null && jsReader.hasNext()) {
            when (jsReader.nextName()) {
                "stationId" -> busInfoBean.stationId = jsReader.nextString()
                "name" -> busInfoBean.name = jsReader.nextString()
                "orderBy" -> busInfoBean.orderBy = jsReader.nextInt()
                else -> jsReader.skipValue()
            }
        }
        jsReader?.endObject()
    }
}
