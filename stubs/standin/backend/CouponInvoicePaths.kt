// Part of the backend stand-in (not an app class): the paths of coupons, redeem codes, coupon packages
// and invoices. The data start from answer files in stubs/backend/passenger/{coupon,sysCouponPackage,invoice}
// and live in Backend.state while a test runs:
// - coupons to claim (selectCouponsAvailableList.json, each with the number a rider may claim) and the coupons the
//   rider holds (selectPassengerAvailableCouponList.json); claiming moves one into the held list, a claim beyond the
//   limit is refused; redeem codes (CODES) each grant one coupon once and are kept in the code history;
// - coupon packages (getSysCouponPackagePassengerList.json), purchase records created unpaid; payment apps do not pay
//   by themselves: couponPackagePaid(id) is the notice their servers send once a test made one pay;
// - finished orders not yet invoiced (getOpenInvoiceOrderList.json), the invoices (getRecordList.json, amounts in
//   cents); a new invoice stays "申请中" (1) while the invoicing side makes it out; only an issued one ("开票成功",
//   2) may be resent or voided (3), which offers its orders again.
package standin.backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object CouponInvoicePaths {
    /** Redeem codes the server knows and the coupon each one grants. */
    val CODES = mapOf("WELCOME2024" to "sc-g2", "TAIYUAN10" to "sc-a1")

    private val gson = Gson()

    @Suppress("UNCHECKED_CAST")
    private fun seed(key: String, path: String, inner: String? = null): MutableList<MutableMap<String, Any?>> =
        Backend.state.getOrPut(key) {
            var data = JsonParser.parseString(Backend.file(path)!!).asJsonObject["data"]
            if (inner != null) data = data.asJsonObject[inner]
            (gson.fromJson(data, List::class.java) as List<Map<String, Any?>>).map { it.toMutableMap() }.toMutableList()
        } as MutableList<MutableMap<String, Any?>>

    fun sysCoupons() = seed("sysCoupons", "passenger/coupon/selectCouponsAvailableList", "content")
    fun heldCoupons() = seed("heldCoupons", "passenger/coupon/selectPassengerAvailableCouponList", "content")
    fun codeHistory() = seed("codeHistory", "passenger/coupon/getRedemptionCodeList", "content")
    fun packages() = seed("couponPackages", "passenger/sysCouponPackage/getSysCouponPackagePassengerList", "content")
    fun packageRecords() = seed("packageRecords", "passenger/sysCouponPackage/selectSysCouponPackagePurchaseRecord", "content")
    fun invoiceOrders() = seed("invoiceOrders", "passenger/invoice/record/getOpenInvoiceOrderList", "data")
    fun invoices() = seed("invoices", "passenger/invoice/record/getRecordList", "data")

    private fun JsonObject.s(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.asString
    private fun JsonObject.i(key: String, default: Int): Int = s(key)?.toIntOrNull() ?: default
    private fun money(v: Double) = String.format("%.2f", v)
    private fun num(v: Any?) = (v as Number?)?.toDouble() ?: 0.0

    /** A page of [list] as BasePagingBean reads it. */
    private fun page(list: List<Any?>, p: JsonObject): Map<String, Any?> {
        val size = p.i("pageSize", 10)
        val from = (p.i("pageIndex", 1) - 1) * size
        return mapOf("content" to list.drop(from).take(size), "last" to (from + size >= list.size))
    }

    /** How many more of a coupon the rider may claim (coupons from codes and packages do not count). */
    private fun claimable(c: Map<String, Any?>): Int =
        num(c["receiveLimitNumber"]).toInt() - heldCoupons().count { it["id"] == c["id"] && it["via"] == "claim" }

    /** A held coupon made from the catalogue entry [c] ([via] claim, code or package), valid for its useValidDate days. */
    private fun hold(c: Map<String, Any?>, via: String): MutableMap<String, Any?> {
        val record = c.toMutableMap()
        record["via"] = via
        record["recordId"] = "rec-${c["id"]}-${heldCoupons().size + 1}"
        record["sysCouponRecordId"] = record["recordId"]
        record["sysCouponId"] = c["id"]
        record["useEndTime"] = System.currentTimeMillis() + num(c["useValidDate"]).toLong() * 86_400_000L
        record.remove("receiveNumber")
        heldCoupons().add(record)
        return record
    }

    private fun ofUseType(useType: String?, cityCode: String?) = sysCoupons().filter {
        num(it["isShow"]).toInt() == 1 && when (useType) {
            "1" -> num(it["couponRange"]).toInt() == 1
            "2" -> num(it["couponRange"]).toInt() != 1 && (cityCode == null || it["cityCode"] == cityCode)
            else -> num(it["couponRange"]).toInt() == 1 || cityCode == null || it["cityCode"] == cityCode
        }
    }

    /** What a payment app's server tells the backend once the rider paid a package: the coupons are handed out. */
    fun couponPackagePaid(recordId: String) {
        val r = packageRecords().first { it["id"] == recordId }
        r["payStatus"] = "1"
        r["payTime"] = System.currentTimeMillis()
        val pack = packages().first { it["id"] == r["packageId"] }
        repeat(r["buyNumber"].toString().toInt()) {
            (pack["couponGroup"] as List<Map<String, Any?>>).forEach { g ->
                sysCoupons().firstOrNull { it["id"] == g["id"] }?.let { c -> repeat(num(g["sysCouponNumber"]).toInt()) { hold(c, "package") } }
            }
        }
    }

    private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

    fun register() {
        // Coupons to claim and claiming them
        Backend.handlers["passenger/coupon/selectCouponsAvailableList"] = { call ->
            val p = call.params
            val list = ofUseType(p.s("useType"), p.s("cityCode")).map { it + ("receiveNumber" to "${claimable(it)}") }
            Backend.ok(page(list, p))
        }
        Backend.handlers["passenger/coupon/passengerReceiveCoupons"] = { call ->
            val c = sysCoupons().firstOrNull { it["id"] == call.params.s("sysCouponId") }
            when {
                c == null -> Backend.error(2001, "优惠券不存在")
                claimable(c) <= 0 -> Backend.error(2002, "已达领取上限")
                else -> { hold(c, "claim"); Backend.ok("") }
            }
        }
        Backend.handlers["passenger/coupon/saveReceiveAll"] = { call ->
            val open = ofUseType(call.params.s("useType"), call.params.s("cityCode")).filter { claimable(it) > 0 }
            if (open.isEmpty()) Backend.error(2003, "暂无可领取的优惠券")
            else { open.forEach { c -> repeat(claimable(c)) { hold(c, "claim") } }; Backend.ok("") }
        }
        Backend.handlers["passenger/coupon/selectSysCouponInfo"] = { call ->
            sysCoupons().firstOrNull { it["id"] == call.params.s("sysCouponCode") }?.let { Backend.ok(it) }
                ?: Backend.error(2001, "优惠券不存在")
        }
        Backend.handlers["passenger/coupon/selectSysCouponUseInfo"] = { call ->
            heldCoupons().firstOrNull { it["recordId"] == call.params.s("recordId") }?.let { Backend.ok(it) }
                ?: Backend.error(2001, "优惠券不存在")
        }
        // my coupons: range 0 all, 1 general, 2 in-city, 3 inter-city
        Backend.handlers["passenger/coupon/selectPassengerAvailableCouponList"] = { call ->
            val range = call.params.i("range", 0)
            Backend.ok(page(heldCoupons().filter { range == 0 || num(it["couponRange"]).toInt() == range }, call.params))
        }
        // Redeem codes
        Backend.handlers["passenger/coupon/saveRedemptionCode"] = { call ->
            val code = call.params.s("redemptionCode")?.trim()?.uppercase()
            val c = CODES[code]?.let { id -> sysCoupons().first { it["id"] == id } }
            when {
                c == null -> Backend.error(2004, "兑换码无效")
                codeHistory().any { it["redemptionCode"] == code } -> Backend.error(2005, "兑换码已使用")
                else -> {
                    val held = hold(c, "code")
                    codeHistory().add(0, mutableMapOf("id" to "cdk-${codeHistory().size + 1}", "redemptionCode" to code,
                        "redemptionTime" to System.currentTimeMillis(), "sysCouponId" to c["id"],
                        "sysCouponTitle" to c["couponTitle"], "sysCouponNumber" to "1", "status" to 1))
                    Backend.ok(held)
                }
            }
        }
        Backend.handlers["passenger/coupon/getRedemptionCodeList"] = { call -> Backend.ok(page(codeHistory(), call.params)) }
        // Coupon packages
        Backend.handlers["passenger/sysCouponPackage/getSysCouponPackagePassengerList"] = { call ->
            val city = call.params.s("cityCode")
            val offered = packages().filter { city == null || it["cityCode"] == null || it["cityCode"] == city }
            // the home screen (isHome 1) takes the city's packages as a list, the package list screen a page
            Backend.ok(if (call.params.s("isHome") == "1") offered else page(offered, call.params))
        }
        Backend.handlers["passenger/sysCouponPackage/getSysCouponPackageInfo"] = { call ->
            packages().firstOrNull { it["id"] == call.params.s("sysCouponPackageId") }?.let { pack ->
                val bought = packageRecords().filter { it["packageId"] == pack["id"] && it["payStatus"] == "1" }
                    .sumOf { it["buyNumber"].toString().toInt() }
                Backend.ok(mapOf("sysCouponPackageId" to pack["id"], "packagePrice" to pack["packagePrice"].toString().toDouble(),
                    "buyNumber" to num(pack["buyNumber"]).toInt() - bought, "buyTitle" to "每日可购买",
                    "packageDescription" to pack["packageDescription"],
                    "titleDetails" to (pack["couponGroup"] as List<Map<String, Any?>>).map { it["titleDetails"] }))
            } ?: Backend.error(2101, "套餐不存在")
        }
        Backend.handlers["passenger/sysCouponPackage/saveSysCouponPackagePurchaseRecord"] = { call ->
            val pack = packages().firstOrNull { it["id"] == call.params.s("sysCouponPackageId") }
            val n = call.params.i("buyNumber", 0)
            when {
                pack == null -> Backend.error(2101, "套餐不存在")
                n < 1 -> Backend.error(2102, "请选择购买数量")
                else -> {
                    val id = "cpr-${packageRecords().size + 1}"
                    val record = mutableMapOf<String, Any?>("id" to id, "packageOrder" to "CP$id", "packageId" to pack["id"],
                        "packageName" to pack["titleName"], "packagePrice" to pack["packagePrice"], "buyNumber" to "$n",
                        "orderPrice" to money(pack["packagePrice"].toString().toDouble() * n), "payStatus" to "0",
                        "createTime" to System.currentTimeMillis())
                    packageRecords().add(0, record)
                    Backend.ok(record)
                }
            }
        }
        // pay: 1 Alipay (orderInfo for the app's PayTask), 2 WeChat (the fields its PayReq takes)
        Backend.handlers["passenger/sysCouponPackage/saveSysCouponPackagePurchaseRecordPay"] = { call ->
            val r = packageRecords().firstOrNull { it["id"] == call.params.s("sysCouponPackagePurchaseRecordId") }
            val payType = call.params.s("payType")
            when {
                r == null -> Backend.error(2103, "订单不存在")
                r["payStatus"] == "1" -> Backend.error(2104, "订单已支付")
                payType == "1" -> Backend.ok(mapOf("payType" to "1", "payMoney" to r["orderPrice"],
                    "orderInfo" to "out_trade_no=${r["packageOrder"]}&total_amount=${r["orderPrice"]}"))
                payType == "2" -> Backend.ok(mapOf("payType" to "2", "payMoney" to r["orderPrice"], "appid" to "",
                    "partnerid" to "stand-in", "prepayid" to "wx-${r["packageOrder"]}", "noncestr" to "${r["id"]}",
                    "timestamp" to "${System.currentTimeMillis() / 1000}", "packageStr" to "Sign=WXPay", "sign" to ""))
                else -> Backend.error(2105, "不支持的支付方式")
            }
        }
        Backend.handlers["passenger/sysCouponPackage/selectSysCouponPackagePurchaseRecord"] = { call ->
            Backend.ok(page(packageRecords().filter { it["payStatus"] == "1" }, call.params))
        }
        // Invoices
        Backend.handlers["passenger/invoice/isWork"] = {
            val day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
            Backend.ok(mapOf("isWork" to (day != Calendar.SATURDAY && day != Calendar.SUNDAY)))
        }
        Backend.handlers["passenger/invoice/record/getOpenInvoiceOrderList"] = { call ->
            val p = call.params
            val month = p.s("month").orEmpty()
            val list = invoiceOrders().filter {
                it["invoiced"] != true && num(it["carType"]).toInt() == p.i("carType", 0) &&
                    (month.isEmpty() || SimpleDateFormat("yyyyMM").format(Date(num(it["ridingTime"]).toLong())) == month)
            }
            val paged = page(list, p)
            Backend.ok(mapOf("data" to paged["content"], "isLastPage" to paged["last"], "dataSize" to list.size))
        }
        Backend.handlers["passenger/invoice/third/getQueryFuzzyTitleResultList"] = { call ->
            val name = call.params.s("name").orEmpty()
            val firms = gson.fromJson(JsonParser.parseString(Backend.file(call.path)!!).asJsonObject["data"], List::class.java)
            Backend.ok(mapOf("resultCode" to "SUCCESS",
                "titleList" to firms.filter { ((it as Map<*, *>)["name"] as String).contains(name) }))
        }
        Backend.handlers["passenger/invoice/record/getInvoiceNotifyDetails"] = { call ->
            val type = call.params.i("notifyType", 2)
            Backend.ok(Backend.state["invoiceNotify$type"])
        }
        Backend.handlers["passenger/invoice/record/addOpenInvoiceOrder"] = { call ->
            val p = call.params
            val ids = p.s("orderIdArray").orEmpty().split(",").filter { it.isNotEmpty() }
            val orders = ids.map { id -> invoiceOrders().firstOrNull { it["orderId"] == id && it["invoiced"] != true } }
            when {
                ids.isEmpty() -> Backend.error(2201, "请选择要开具的订单")
                orders.any { it == null } -> Backend.error(2202, "订单不可开票")
                else -> {
                    orders.forEach { it!!["invoiced"] = true }
                    val notifyType = p.i("notifyType", 2)
                    val id = (invoices().maxOfOrNull { num(it["id"]).toInt() } ?: 0) + 1
                    invoices().add(0, mutableMapOf("id" to id, "status" to 1, "carType" to p.i("carType", 0),
                        "orderCount" to ids.size, "amount" to Math.round(orders.sumOf { num(it!!["payMoney"]) } * 100).toInt(),
                        "notifyType" to notifyType, "buyerName" to p.s("buyerName"), "buyerTaxCode" to p.s("buyerTaxCode"),
                        "buyerAddress" to p.s("buyerAddress"), "buyerTelephone" to p.s("buyerTelephone"),
                        "buyerBank" to p.s("buyerBank"), "buyerAccount" to p.s("buyerAccount"), "remark" to p.s("remark"),
                        "notifyName" to p.s("notifyName"), "notifyEmail" to p.s("notifyEMail"),
                        "notifyMobileNo" to p.s("notifyMobileNo"), "identityId" to p.s("identityId"), "reNotifyCount" to 0,
                        "orderIds" to ids, "addTime" to now(), "updateTime" to now()))
                    Backend.state["invoiceNotify$notifyType"] = mapOf("notifyType" to notifyType,
                        "firmName" to p.s("buyerName"), "firmCode" to p.s("buyerTaxCode"), "notifyName" to p.s("notifyName"),
                        "notifyPhone" to p.s("notifyMobileNo"), "notifyEmail" to p.s("notifyEMail"),
                        "identityId" to p.s("identityId"))
                    Backend.ok("$id")
                }
            }
        }
        Backend.handlers["passenger/invoice/record/getRecordList"] = { call ->
            val p = call.params
            val carType = p.s("carType").orEmpty()
            val id = p.s("invoiceId")
            val list = invoices().filter {
                (id == null || num(it["id"]).toInt().toString() == id) &&
                    (carType.isEmpty() || carType == "0" || num(it["carType"]).toInt().toString() == carType)
            }
            val paged = page(list, p)
            Backend.ok(mapOf("data" to paged["content"], "isLastPage" to paged["last"], "dataSize" to list.size))
        }
        Backend.handlers["passenger/invoice/record/anewNotifyInvoiceRecord"] = { call ->
            val inv = invoices().firstOrNull { num(it["id"]).toInt().toString() == call.params.s("invoiceId") }
            when {
                inv == null -> Backend.error(2203, "发票不存在")
                num(inv["status"]).toInt() != 2 -> Backend.error(2204, "发票尚未开具成功")
                else -> {
                    inv["notifyEmail"] = call.params.s("notityEmail")
                    inv["reNotifyCount"] = num(inv["reNotifyCount"]).toInt() + 1
                    Backend.ok("")
                }
            }
        }
        Backend.handlers["passenger/invoice/record/reverseInvoiceRecord"] = { call ->
            val inv = invoices().firstOrNull { num(it["id"]).toInt().toString() == call.params.s("invoiceId") }
            when {
                inv == null -> Backend.error(2203, "发票不存在")
                num(inv["status"]).toInt() != 2 -> Backend.error(2205, "当前发票不可作废")
                else -> {
                    inv.putAll(mapOf("status" to 3, "invalidedTime" to now(), "updateTime" to now()))
                    @Suppress("UNCHECKED_CAST")
                    (inv["orderIds"] as List<String>?)?.forEach { oid ->
                        invoiceOrders().firstOrNull { it["orderId"] == oid }?.set("invoiced", false)
                    }
                    Backend.ok("")
                }
            }
        }
    }
}
