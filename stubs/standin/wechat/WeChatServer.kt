// Stand-in for WeChat's sign-in server (api.weixin.qq.com: sns/oauth2/access_token and sns/userinfo), which the
// app calls at its fixed https address once WeChat has handed it an authorisation code. A sign-in service is not
// rebuilt: this one exchanges the codes that `authorize` gives out for a token and answers the user's profile.
// The test JVM reaches it through its own settings, with no change to the app: `start()` sets https.proxyHost /
// https.proxyPort to a small CONNECT proxy on 127.0.0.1 that tunnels api.weixin.qq.com:443 (and nothing else) to
// an HTTPS server here, whose certificate is the JVM's trust store (javax.net.ssl.trustStore, made by keytool in
// the build: target/wechat-standin.p12).
package standin.wechat

import com.google.gson.Gson
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.security.KeyStore
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlin.concurrent.thread

object WeChatServer {
    const val HOST = "api.weixin.qq.com"

    /** A WeChat account as the sign-in server knows it. */
    class User(val openid: String, val unionid: String, val nickname: String, val headimgurl: String)

    private val codes = ConcurrentHashMap<String, User>()
    private val tokens = ConcurrentHashMap<String, User>()
    private var server: HttpsServer? = null

    /** What WeChat does when [user] allows the app to sign in: a code the app may exchange once. */
    fun authorize(user: User): String = "code-${UUID.randomUUID()}".also { codes[it] = user }

    @Synchronized
    fun start() {
        if (server != null) return
        val password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray()
        val store = KeyStore.getInstance("PKCS12").apply {
            File(System.getProperty("javax.net.ssl.trustStore")).inputStream().use { load(it, password) }
        }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(store, password) }
        val https = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        https.httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) })
        https.createContext("/sns/") { ex ->
            val q = (ex.requestURI.rawQuery ?: "").split('&').filter { '=' in it }
                .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
            val answer = when (ex.requestURI.path) {
                "/sns/oauth2/access_token" -> token(q)
                "/sns/userinfo" -> userInfo(q)
                else -> mapOf("errcode" to 40066, "errmsg" to "invalid url")
            }
            val bytes = Gson().toJson(answer).toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        https.start()
        server = https
        val proxy = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
        thread(isDaemon = true, name = "wechat-proxy") {
            while (true) {
                val client = proxy.accept()
                thread(isDaemon = true) { tunnel(client, https.address.port) }
            }
        }
        System.setProperty("https.proxyHost", "127.0.0.1")
        System.setProperty("https.proxyPort", proxy.localPort.toString())
    }

    private fun token(q: Map<String, String>): Map<String, Any> {
        if (q["grant_type"] != "authorization_code") return mapOf("errcode" to 40002, "errmsg" to "invalid grant_type")
        val user = q["code"]?.let { codes.remove(it) } ?: return mapOf("errcode" to 40029, "errmsg" to "invalid code")
        val token = "wxtoken-${UUID.randomUUID()}"
        tokens[token] = user
        return mapOf("access_token" to token, "expires_in" to 7200, "refresh_token" to "re$token", "openid" to user.openid,
            "scope" to "snsapi_userinfo", "unionid" to user.unionid)
    }

    private fun userInfo(q: Map<String, String>): Map<String, Any> {
        val user = tokens[q["access_token"]] ?: return mapOf("errcode" to 40001, "errmsg" to "invalid credential, access_token is invalid")
        if (user.openid != q["openid"]) return mapOf("errcode" to 40003, "errmsg" to "invalid openid")
        return mapOf("openid" to user.openid, "nickname" to user.nickname, "sex" to 0, "headimgurl" to user.headimgurl,
            "unionid" to user.unionid)
    }

    /** Answers one CONNECT: api.weixin.qq.com:443 is joined to the HTTPS server, any other host is refused. */
    private fun tunnel(client: Socket, port: Int) {
        client.use {
            val input = client.getInputStream()
            val head = StringBuilder()
            while (!head.endsWith("\r\n\r\n")) head.append(input.read().takeIf { it >= 0 }?.toChar() ?: return)
            if (!head.startsWith("CONNECT $HOST:443 ")) {
                client.getOutputStream().write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".toByteArray())
                return
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".toByteArray())
            Socket("127.0.0.1", port).use { upstream ->
                thread(isDaemon = true) { runCatching { upstream.getInputStream().copyTo(client.getOutputStream()) } }
                runCatching { input.copyTo(upstream.getOutputStream()) }
            }
        }
    }
}
