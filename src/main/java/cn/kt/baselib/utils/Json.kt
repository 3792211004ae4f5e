/*
 * Extension functions that read typed values from a Gson JsonObject without throwing, turn any
 * object into JSON, and parse an asset file into a reified type. Each opt getter checks has(key)
 * first and then tries the conversion. A missing key or a failed conversion prints the stack trace
 * and returns the caller's default. getJsonFile builds its Gson type from the reified T and closes
 * the reader once parsing ends.
 */
package cn.kt.baselib.utils

import android.content.Context

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader

import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

/**
 * JSON工具类
 */

fun JsonObject.optString(key: String, defValue: String = ""): String {
    // has(key) is also true when the value is JSON null; asString then throws on the JsonNull, so
    // the catch returns defValue.
    if (has(key)) {
        return try {
            this[key].asString
        } catch (ex: Exception) {
            ex.printStackTrace()
            defValue
        }
    }
    return defValue
}

fun JsonObject.optInt(key: String, defValue: Int = 0): Int {
    var value = defValue
    if (has(key)) {
        try {
            // A JSON number 1.9 becomes 1 by truncation, and a numeric string "12" becomes 12. A
            // string such as "abc" throws, so value keeps defValue.
            value = this[key].asInt
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
    return value
}

fun JsonObject.optFloat(key: String, defValue: Float = 0.toFloat()): Float {
    var value = defValue
    if (has(key)) {
        try {
            value = this[key].asFloat
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
    return value
}

fun JsonObject.optLong(key: String, defValue: Long = 0): Long {
    var value = defValue
    if (has(key)) {
        try {
            value = this[key].asLong
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
    return value
}

fun JsonObject.optBoolean(key: String, defValue: Boolean = false): Boolean {
    var value = defValue
    if (has(key)) {
        try {
            value = this[key].asBoolean
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
    return value
}

fun JsonObject.optDouble(key: String, defValue: Double = 0.0): Double {
    var value = defValue
    if (has(key)) {
        try {
            value = this[key].asDouble
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
    return value
}

/**
 * When omitted, the default JsonObject is created fresh on each call, so changing a returned
 * default does not affect later calls.
 */
fun JsonObject.optJsonObj(key: String, defValue: JsonObject = JsonObject()): JsonObject {
    if (has(key)) {
        return try {
            this[key].asJsonObject
        } catch (ex: Exception) {
            ex.printStackTrace()
            defValue
        }
    }
    return defValue
}

fun JsonObject.optJsonArray(key: String, defValue: JsonArray = JsonArray()): JsonArray {
    if (has(key)) {
        return try {
            this[key].asJsonArray
        } catch (ex: Exception) {
            ex.printStackTrace()
            defValue
        }
    }
    return defValue
}

/**
 * 转换json
 */
fun Any.toString(): String? {
    return Gson().toJson(this)
}

/**
 * 获取json文件并转换成JavaBean
 */
inline fun <reified T: Any> Context.getJsonFile(fileName: String): T?  {
    try {
        val stream: InputStream =  assets.open(fileName)
        val reader = JsonReader(InputStreamReader(stream))
        // The anonymous TypeToken subclass keeps the reified T with its type arguments, so a
        // generic target such as List<Item> is not reduced to its raw type.
        val type = object : TypeToken<T>() {}.type
        // use closes the reader and the asset stream even if parsing throws. Only IOException is
        // caught, so a missing file returns null, while malformed JSON throws from Gson and
        // propagates.
        val result :T? = reader.use { Gson().fromJson<T>(it, type) }
        return result
    }catch (e: IOException) {
        e.printStackTrace()
        return null
    }
}
