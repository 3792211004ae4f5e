/*
 * Wraps one shared Gson. GsonToMaps passes the Map type through a TypeToken, so Gson's defaults
 * return JSON numbers as Double; null, empty, JSON null or malformed input gives an empty map.
 */
package cn.kt.baselib.utils

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken

/**
 * Gson 转换
 */
object GsonUtils {
    private val gson = Gson()

    /**
     * 对象转 json 字符串
     */
    fun GsonString(obj: Any?): String = gson.toJson(obj)

    /**
     * json 对象字符串转 Map，空字符串或格式错误时为空 Map
     */
    fun GsonToMaps(json: String?): Map<String, Any?> {
        if (json.isNullOrEmpty()) return mapOf()
        return try {
            gson.fromJson<Map<String, Any?>>(json, object : TypeToken<Map<String, Any?>>() {}.type) ?: mapOf()
        } catch (e: JsonParseException) {
            e.printStackTrace()
            mapOf()
        }
    }
}
