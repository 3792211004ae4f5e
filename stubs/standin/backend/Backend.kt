// Stand-in for the passenger backend API (the server that dispatches drivers; not rebuilt here).
// A small HTTP server on 127.0.0.1 that answers each API path the app calls with the JSON answer file
// stubs/backend/<path>.json ({"code":0,"msg":…,"data":…}, shaped as the app's models read it). Answers that
// depend on what the app sent are built in memory by the handlers registered in `handlers`.
// The app reaches it only through its own "config" setting (DebugSettingActivity / Api.getConfig).
package standin.backend

import cn.des.util.AESCBCUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Collections

object Backend {
    /** One request as the server saw it: its path, the parameters it carried, its headers and its body as sent. */
    class Call(val path: String, val params: JsonObject, val headers: Map<String, String>, val raw: String)

    val calls: MutableList<Call> = Collections.synchronizedList(mutableListOf())

    /** Answers built from the request, by path; a path without a handler is answered from its file. */
    val handlers: MutableMap<String, (Call) -> String> = mutableMapOf()

    /** What the app sent and reads back later (the phone it logged in with, the orders it created, …). */
    val state: MutableMap<String, Any?> = Collections.synchronizedMap(mutableMapOf())

    private var server: HttpServer? = null

    /** Starts the server on a free port of 127.0.0.1 and returns the base URL the app's "config" takes. */
    @Synchronized
    fun start(): String {
        val s = server ?: HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).also { srv ->
            srv.createContext("/") { ex ->
                val path = ex.requestURI.path.trim('/')
                val headers = ex.requestHeaders.entries.associate { it.key.lowercase() to (it.value.firstOrNull() ?: "") }
                val encrypted = headers["encrypt"] == "true"
                val raw = ex.requestBody.readBytes().toString(Charsets.UTF_8).trim()
                val body = if (encrypted && raw.isNotEmpty() && !raw.startsWith("{")) AESCBCUtils.decrypt(raw) else raw
                val call = Call(path, params(body, ex.requestURI.rawQuery), headers, raw)
                calls.add(call)
                val found = handlers[path]?.invoke(call) ?: file(path)
                val status = if (found == null) 404 else 200
                var answer = found ?: """{"code":404,"msg":"no such path: $path"}"""
                if (encrypted && status == 200) answer = AESCBCUtils.encrypt_AES(answer)
                val bytes = answer.toByteArray(Charsets.UTF_8)
                ex.responseHeaders.add("Content-Type", if (answer.startsWith("<")) "text/html; charset=utf-8" else "application/json; charset=utf-8")
                ex.sendResponseHeaders(status, bytes.size.toLong())
                ex.responseBody.use { it.write(bytes) }
            }
            srv.start()
            registerWebPaths()
            server = srv
        }
        InnerOrderPaths.register()
        InterOrderPaths.register()
        HomePaths.register()
        BusTripPaths.register()
        CouponInvoicePaths.register()
        AccountPaths.register()
        return "http://127.0.0.1:${s.address.port}/"
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
        calls.clear()
        handlers.clear()
        state.clear()
    }

    /** The answer file of a path: stubs/backend/<path>.json on the class path. */
    fun file(path: String): String? =
        Backend::class.java.classLoader.getResourceAsStream("backend/$path.json")?.use {
            it.readBytes().toString(Charsets.UTF_8)
        }

    /** Wraps data in the envelope the app's Resp reads. */
    fun ok(data: Any?, msg: String = "success"): String =
        Gson().toJson(mapOf("code" to 0, "msg" to msg, "data" to data))

    fun error(code: Int, msg: String): String = Gson().toJson(mapOf("code" to code, "msg" to msg))

    private fun params(body: String, query: String?): JsonObject {
        if (body.startsWith("{")) return JsonParser.parseString(body).asJsonObject
        val out = JsonObject()
        listOf(body, query ?: "").flatMap { it.split("&") }.filter { it.contains("=") }.forEach {
            val (k, v) = it.split("=", limit = 2)
            // a multipart body (an upload) is not form data: its pieces that do not decode are left out
            runCatching { out.addProperty(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8")) }
        }
        return out
    }
}
