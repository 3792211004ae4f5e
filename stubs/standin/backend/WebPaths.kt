// Part of the backend stand-in (not an app class): the paths of the rules and web pages.
// - passenger/auth/dict: the app's basic data (AppBasicData) from stubs/backend/passenger/auth/dict.json; its page
//   links are written there relative to the server ("/sys/top/noticeDetail?typeId=…") and answered as full
//   addresses on the host the app called, so the WebView opens them from this server.
// - sys/top/noticeDetail: the notice page of a typeId, as a small HTML page.
// - passenger/order/inner/rule/code: the inner-car rules of the city the app sent (cityCode), from the list in
//   stubs/backend/passenger/order/inner/rule/code.json.
package standin.backend

import com.google.gson.JsonArray
import com.google.gson.JsonParser

fun registerWebPaths() {
    Backend.handlers["passenger/auth/dict"] = { call ->
        val host = "http://" + call.headers["host"]
        val answer = JsonParser.parseString(Backend.file(call.path)).asJsonObject
        val data = answer.getAsJsonObject("data")
        data.entrySet().filter { it.value.isJsonPrimitive && it.value.asString.startsWith("/") }
            .forEach { data.addProperty(it.key, host + it.value.asString) }
        answer.toString()
    }
    Backend.handlers["sys/top/noticeDetail"] = { call ->
        val typeId = call.params.get("typeId")?.asString ?: ""
        "<html><head><meta charset=\"utf-8\"><title>notice $typeId</title></head>" +
            "<body><h1>notice $typeId</h1><p>${call.params}</p></body></html>"
    }
    Backend.handlers["passenger/order/inner/rule/code"] = { call ->
        val cityCode = call.params.get("cityCode")?.asString ?: ""
        val answer = JsonParser.parseString(Backend.file(call.path)).asJsonObject
        val rules = JsonArray()
        answer.getAsJsonArray("data").map { it.asJsonObject }.filter { it.get("cityCode")?.asString == cityCode }
            .forEach { rules.add(it) }
        answer.add("data", rules)
        answer.toString()
    }
}
