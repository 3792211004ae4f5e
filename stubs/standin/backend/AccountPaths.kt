// Stand-in for the passenger backend's account API (part of Backend, see Backend.kt): SMS codes and login, WeChat /
// Alipay accounts linked to a phone, the profile, log out and account cancellation, the wallet and the bills.
// State lives in Backend.state: users by phone, the last code sent to each phone, and the linked accounts
// ("<thirdPartyType>:<openId>" -> phone). A user's token is "token-<phone>"; a request whose token names no
// phone, or the phone of a cancelled account, is answered with code 3004 (signed out), as the server does.
// The riders of firmRiders belong to the company account: the role switch gives them its token ("firm-token-<phone>",
// null to others), with which the company balance (the one company pay draws on, see InnerOrderPaths) and bills answer.
// The bills name finished orders of the order store (BusTripPaths.orders); a bill's detail gives its order's type and pay type.
package standin.backend

import com.google.gson.JsonParser
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.random.Random

object AccountPaths {
    const val SMS = "passenger/auth/sms/send"
    const val LOGIN = "passenger/auth/code"
    const val THIRD_LOGIN = "passenger/auth/mobilePhoneThirdPartyLogin"
    const val BIND_CHECK = "passenger/auth/mobilePhoneBindThirdPartyLoginValidata"
    const val THIRD_REGISTER = "passenger/auth/mobilePhoneThirdPartyRegister"
    const val BIND_INFO = "passenger/auth/getBindInfo"
    const val UNBIND = "passenger/auth/thirdPartyUnbind"
    const val CANCEL = "passenger/auth/logout"
    const val INFO = "passenger/information/getInfo"
    const val USER = "passenger/passenger/info"
    const val UPDATE = "passenger/information/update"
    const val PICTURE = "passenger/information/picture"
    const val BILLS = "passenger/wallet/personal/balance/detail"
    const val BILL = "passenger/wallet/personal/balance/detail/infoNew"
    const val FIRM_BILLS = "passenger/wallet/balance/detail"
    const val ROLE = "passenger/passenger/role/choose"
    const val BALANCE = "passenger/wallet/balance/get"

    /** The riders (phones) who belong to the company account. */
    val firmRiders = setOf("13700000000")

    @Suppress("UNCHECKED_CAST")
    private fun <T> table(name: String) = Backend.state.getOrPut("account.$name") { mutableMapOf<String, T>() } as MutableMap<String, T>

    val users get() = table<MutableMap<String, Any?>>("users")
    /** The last code sent to each phone. */
    val codes get() = table<String>("codes")
    /** Linked accounts: "<thirdPartyType>:<openId>" -> phone. */
    val links get() = table<String>("links")

    private fun user(phone: String) = users.getOrPut(phone) {
        mutableMapOf("id" to "p-$phone", "showId" to phone.takeLast(6), "phone" to phone, "areaNo" to "86",
            "nickName" to "乘客${phone.takeLast(4)}", "avatar" to "", "gender" to "", "birthday" to "", "email" to "",
            "token" to "token-$phone", "balance" to "0.00", "isAuthentication" to 0,
            "createTime" to System.currentTimeMillis().toString())
    }

    /** Phones whose account was cancelled: their tokens no longer sign anyone in. */
    val cancelled get() = table<Boolean>("cancelled")

    /** The user whose token ("token-<phone>") the request carries, or null. */
    private fun caller(call: Backend.Call): MutableMap<String, Any?>? {
        val token = call.headers["authorization"].orEmpty()
        val phone = token.removePrefix("token-")
        return if (token.startsWith("token-") && phone.matches(Regex("1\\d{10}")) && phone !in cancelled) user(phone) else null
    }

    /** The company rider whose company token ("firm-token-<phone>") the request carries, or null. */
    private fun firmRider(call: Backend.Call): String? {
        val token = call.headers["authorization"].orEmpty()
        return token.removePrefix("firm-token-").takeIf { token.startsWith("firm-token-") && it in firmRiders && it !in cancelled }
    }

    private fun p(call: Backend.Call, key: String) = call.params[key]?.takeUnless { it.isJsonNull }?.asString.orEmpty()

    private fun sendCode(phone: String) {
        codes[phone] = Random.nextInt(100000, 1000000).toString()
    }

    /** Uses up the code sent to [phone]; false when it is not the one sent. */
    private fun codeOk(phone: String, code: String) = code.isNotEmpty() && codes[phone] == code && codes.remove(phone) != null

    private fun signedOut() = Backend.error(3004, "登录已失效，请重新登录")

    private fun signedIn(call: Backend.Call, answer: (MutableMap<String, Any?>) -> String) = caller(call)?.let(answer) ?: signedOut()

    /** The entries of a ledger file; each entry's "daysAgo" dates it from today. */
    private fun entries(path: String): List<Map<String, Any?>> {
        val day = 24 * 3600 * 1000L
        return JsonParser.parseString(Backend.file(path)!!).asJsonObject["data"].asJsonArray.map { e ->
            val o = e.asJsonObject
            val time = System.currentTimeMillis() - o["daysAgo"].asLong * day
            o.keySet().filter { it != "daysAgo" }.associateWith { o[it].asString } + ("createTime" to time.toString())
        }
    }

    /** The order an entry names (moduleName 1 in-city, else inter-city) in the order store, which holds the finished ones. */
    private fun orderOf(e: Map<String, Any?>) =
        BusTripPaths.orders(if (e["moduleName"] == "1") "innerOrders" else "interOrders")[e["orderId"]]

    /** The entries of one month (yyyyMM) whose orders the store holds, so that a tap on one finds its order. */
    private fun ledger(path: String, month: String) =
        entries(path).filter { SimpleDateFormat("yyyyMM").format(Date((it["createTime"] as String).toLong())) == month && orderOf(it) != null }

    private fun page(call: Backend.Call, rows: List<Map<String, Any?>>): Map<String, Any?> {
        val size = p(call, "pageSize").toIntOrNull() ?: 10
        val index = p(call, "pageIndex").toIntOrNull() ?: 1
        val spent = rows.filter { it["isIncome"] == "1" }.sumOf { (it["money"] as String).toDouble() }
        return mapOf("total" to "%.2f".format(spent), "count" to rows.size.toString(),
            "list" to rows.drop((index - 1) * size).take(size))
    }

    fun register() {
        Backend.handlers[SMS] = { call -> sendCode(p(call, "phone")); Backend.ok(null) }
        Backend.handlers[LOGIN] = { call ->
            val phone = p(call, "phone")
            if (codeOk(phone, p(call, "code"))) { cancelled.remove(phone); Backend.ok(user(phone)) } else Backend.error(2001, "验证码错误")
        }
        Backend.handlers[THIRD_LOGIN] = { call ->
            links["${p(call, "thirdPartyType")}:${p(call, "openId")}"]?.let { Backend.ok(user(it)) }
                ?: Backend.error(3001, "未绑定手机号")
        }
        Backend.handlers[BIND_CHECK] = { call ->
            val phone = p(call, "phone")
            if (links.any { it.key.startsWith("${p(call, "thirdPartyType")}:") && it.value == phone }) {
                Backend.error(3002, "该手机号已绑定其他账号")
            } else {
                if (p(call, "isSendSms") == "1") sendCode(phone)
                Backend.ok(null)
            }
        }
        Backend.handlers[THIRD_REGISTER] = { call ->
            val phone = p(call, "phone")
            if (!codeOk(phone, p(call, "authCode"))) Backend.error(2001, "验证码错误") else {
                links["${p(call, "thirdPartyType")}:${p(call, "openId")}"] = phone
                val u = user(phone)
                listOf("nickName", "avatar").forEach { k -> p(call, k).takeIf { it.isNotEmpty() && it != "null" }?.let { u[k] = it } }
                Backend.ok(u)
            }
        }
        Backend.handlers[BIND_INFO] = { call ->
            signedIn(call) { u ->
                val mine = links.filterValues { it == u["phone"] }.keys.map { it.substringBefore(':') }
                Backend.ok(mapOf("wechatState" to ("1" in mine), "alipayState" to ("2" in mine), "applyState" to false))
            }
        }
        Backend.handlers[UNBIND] = { call ->
            signedIn(call) { u ->
                links.entries.removeIf { it.key.startsWith("${p(call, "accountType")}:") && it.value == u["phone"] }
                Backend.ok(null)
            }
        }
        Backend.handlers[CANCEL] = { call ->
            signedIn(call) { u ->
                links.entries.removeIf { it.value == u["phone"] }
                users.remove(u["phone"])
                cancelled[u["phone"] as String] = true
                Backend.ok(null)
            }
        }
        Backend.handlers[INFO] = { call -> signedIn(call) { Backend.ok(it) } }
        Backend.handlers[USER] = { call -> signedIn(call) { Backend.ok(it) } }
        Backend.handlers[UPDATE] = { call ->
            signedIn(call) { u ->
                call.params.keySet().filter { it in listOf("nickName", "avatar", "gender", "birthday", "email") }
                    .forEach { u[it] = p(call, it) }
                Backend.ok(u)
            }
        }
        Backend.handlers[PICTURE] = { call ->
            signedIn(call) {
                // a multipart body: the picture's address on this server, named after the part's file name
                val name = Regex("filename=\"([^\"]+)\"").find(call.raw)?.groupValues?.get(1)
                if (name == null) Backend.error(1001, "没有收到图片")
                else Backend.ok("http://${call.headers["host"]}/files/avatar/$name")
            }
        }
        Backend.handlers[BILLS] = { call -> signedIn(call) { Backend.ok(page(call, ledger(BILLS, p(call, "month")))) } }
        Backend.handlers[BILL] = { call ->
            val id = p(call, "id")
            entries(BILLS).firstOrNull { it["id"] == id }
                ?.let { e -> Backend.ok(mapOf("id" to id, "costType" to (e["costType"] as String).toInt(), "money" to e["money"],
                    "orderType" to if (e["moduleName"] == "1") 1 else 2, "payType" to orderOf(e)?.get("payType"),
                    "createTime" to System.currentTimeMillis())) }
                ?: Backend.error(1004, "账单不存在")
        }
        Backend.handlers[ROLE] = { call ->
            signedIn(call) { u -> Backend.ok((u["phone"] as String).takeIf { it in firmRiders }?.let { "firm-token-$it" }) }
        }
        // the personal token (the wallet) or the company token: the company balance for a company rider, "0.00" for others
        Backend.handlers[BALANCE] = { call ->
            val phone = firmRider(call) ?: caller(call)?.get("phone") as String?
            if (phone == null) signedOut() else {
                val data = JsonParser.parseString(Backend.file(BALANCE)!!).asJsonObject["data"].asJsonObject
                if (phone in firmRiders) data.addProperty("balance", "%.2f".format(InnerOrderPaths.firmBalance()))
                Backend.ok(data)
            }
        }
        Backend.handlers[FIRM_BILLS] = { call ->
            if (firmRider(call) == null) signedOut()
            else Backend.ok(page(call, ledger(FIRM_BILLS, p(call, "month"))))
        }
    }
}
