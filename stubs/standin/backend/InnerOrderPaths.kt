// Stand-in for the passenger backend's in-city order API (part of Backend, see Backend.kt): prices a ride from the
// posted points, keeps each created order in memory (Backend.state["innerOrders"]) and moves it through its states
// as the dispatch side would (moveInnerOrder: driver accepted 3, at pickup 4, on trip 5, arrived 6), cancels it
// (free before a driver accepts, with a fee after), prices coupons, takes payments and ratings.
// Payment apps do not pay by themselves: innerOrderPaid(id) is the notice their servers send once a test made one pay.
package standin.backend

import com.google.gson.JsonParser

object InnerOrderPaths {
    /** Car types the city offers: id, name, start fee (yuan), fee per km. */
    val carTypes = listOf(Triple("1", "经济型", 8.0 to 2.0), Triple("2", "舒适型", 12.0 to 3.0))

    /** The company account's balance (yuan) that payType 10 draws from, until a test sets another. */
    const val FIRM_BALANCE = 520.0

    /** The company account's balance now (yuan). */
    fun firmBalance() = (Backend.state["firmBalance"] as Double?) ?: FIRM_BALANCE

    @Suppress("UNCHECKED_CAST")
    fun orders(): MutableMap<String, MutableMap<String, Any?>> =
        Backend.state.getOrPut("innerOrders") { mutableMapOf<String, MutableMap<String, Any?>>() }
            as MutableMap<String, MutableMap<String, Any?>>

    fun order(id: String): MutableMap<String, Any?> = orders()[id] ?: error("no in-city order $id")

    /** The riders this passenger ordered for (linkMan, linkPhone), latest first, as AddPassengersActivity lists them. */
    @Suppress("UNCHECKED_CAST")
    fun callProxies(): MutableList<Map<String, String?>> =
        Backend.state.getOrPut("callProxies") { mutableListOf<Map<String, String?>>() } as MutableList<Map<String, String?>>

    /** Coupons the rider holds: Backend.state["innerCoupons"] if a test set it, else the answer file's list. */
    @Suppress("UNCHECKED_CAST")
    fun coupons(): List<Map<String, Any?>> = Backend.state["innerCoupons"] as List<Map<String, Any?>>?
        ?: com.google.gson.Gson().fromJson(
            JsonParser.parseString(Backend.file("passenger/coupon/selectPassengerOrderOptionalCouponInner")!!)
                .asJsonObject["data"], List::class.java) as List<Map<String, Any?>>

    fun km(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val r = Math.PI / 180
        val a = Math.sin((lat2 - lat1) * r / 2).let { it * it } +
            Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.sin((lon2 - lon1) * r / 2).let { it * it }
        return 6371.0 * 2 * Math.asin(Math.sqrt(a))
    }

    fun price(carTypeId: String, km: Double): Double {
        val fees = carTypes.first { it.first == carTypeId }.third
        return Math.round((fees.first + fees.second * km) * 100) / 100.0
    }

    private fun money(v: Double) = String.format("%.2f", v)

    private fun num(p: com.google.gson.JsonObject, key: String): Double? = p[key]?.asString?.toDoubleOrNull()?.takeIf { it != -1.0 }

    /** The fee for cancelling after a driver accepted: the start fee of the order's car type, at most the fare. */
    fun cancelFee(o: Map<String, Any?>): Double =
        minOf((carTypes.firstOrNull { it.first == o["carTypeId"]?.toString() } ?: carTypes[0]).third.first, o["money"].toString().toDouble())

    /** The dispatch side moves the order on: 3 driver accepted, 4 driver at the pickup, 5 on trip, 6 arrived. */
    fun moveInnerOrder(id: String, state: Int) {
        val o = order(id)
        val now = System.currentTimeMillis()
        o["state"] = state
        when (state) {
            3 -> o.putAll(mapOf("matchTime" to now, "driverNickName" to "王师傅", "phone" to "13900000001",
                "vehicleNo" to "晋A12345", "vehicleModel" to "大众朗逸", "vehicleColor" to "白色", "driverOrderSum" to "120"))
            4 -> o["waitTimeDriver"] = now
            5 -> { o["onCarTime"] = now; o["beginTravelTime"] = now }
            6 -> { o["endTravelTime"] = now; o["endTime"] = now }
        }
    }

    /** What a payment app's server tells the backend once the rider paid: the order (or its cancel fee) is paid. */
    fun innerOrderPaid(id: String) {
        val o = order(id)
        o["state"] = if (o["state"] == 15 || o["state"] == 16) 21 else 7
    }

    fun register() {
        Backend.handlers["passenger/order/inner/price/list"] = { call ->
            val p = call.params
            val dep = num(p, "depLat")?.let { lat -> num(p, "depLon")?.let { lat to it } }
            val dest = num(p, "destLat")?.let { lat -> num(p, "destLon")?.let { lat to it } }
            if (dep == null || dest == null) Backend.error(1001, "请选择出发地和目的地")
            else {
                val km = km(dep.first, dep.second, dest.first, dest.second)
                Backend.ok(carTypes.map { (id, name) ->
                    val price = price(id, km)
                    val coupon = coupons().firstOrNull { price >= (it["useLimitAmount"] as Number? ?: 0.0).toDouble() }
                    val off = (coupon?.get("maxDeductionAmount") as Number?)?.toDouble()?.coerceAtMost(price) ?: 0.0
                    mapOf("carTypeId" to id, "carTypeName" to name, "price" to money(price),
                        "distance" to String.format("%.1f", km), "duration" to "${Math.round(km / 30 * 60)}", "driverArriveTime" to "5",
                        "couponList" to listOfNotNull(coupon), "discountAmount" to money(off),
                        "afterDiscountAmount" to money(price - off))
                })
            }
        }
        Backend.handlers["passenger/order/inner/create"] = { call ->
            val p = call.params
            fun s(key: String) = p[key]?.takeIf { !it.isJsonNull }?.asString
            val id = "inner-${(Backend.state["innerOrderSeq"] as Int? ?: 0) + 1}".also { Backend.state["innerOrderSeq"] = it.removePrefix("inner-").toInt() }
            val carTypeId = s("vehicleTypeIds")!!.split(",").first()
            val km = km(s("depLat")!!.toDouble(), s("depLon")!!.toDouble(), s("destLat")!!.toDouble(), s("destLon")!!.toDouble())
            val now = System.currentTimeMillis()
            val riding = s("ridingTime").takeIf { !it.isNullOrEmpty() }?.toLong() ?: now // an appointment's time, in ms
            val money = money(price(carTypeId, km))
            orders()[id] = mutableMapOf("id" to id, "orderNo" to "NO$id", "state" to 1, "carTypeId" to carTypeId,
                "money" to money, "payMoney" to money, "couponMoney" to "0.00", "createTime" to now, "ridingTime" to riding,
                "isAppointmentOrder" to s("isAppointmentOrder")!!.toInt(), "passengerRole" to s("passengerRole"),
                "cityId" to s("cityId"), "cityCode" to s("cityCode"),
                "depAddress" to s("depAddress"), "depLat" to s("depLat")!!.toDouble(), "depLon" to s("depLon")!!.toDouble(),
                "destAddress" to s("destAddress"), "destLat" to s("destLat")!!.toDouble(), "destLon" to s("destLon")!!.toDouble(),
                "orderKm" to String.format("%.1f", km), "orderWaitFreeMin" to 5,
                "linkMan" to s("linkMan"), "linkPhone" to s("linkPhone"), "useCarType" to if (s("linkPhone") == null) 0 else 1)
            s("linkPhone")?.let { phone ->
                callProxies().removeAll { it["linkPhone"] == phone }; callProxies().add(0, mapOf("linkMan" to s("linkMan"), "linkPhone" to phone))
            }
            Backend.ok(orders()[id])
        }
        Backend.handlers["passenger/order/inner/get/substitute/calling"] = { Backend.ok(callProxies()) }
        Backend.handlers["passenger/order/inner/deleteHistoryCallList"] = { call ->
            val i = call.params["index"].asInt
            if (i !in callProxies().indices) Backend.error(1005, "乘车人记录不存在") else { callProxies().removeAt(i); Backend.ok("") }
        }
        Backend.handlers["passenger/order/inner/info"] = { call ->
            orders()[call.params["orderId"]?.asString]?.let { Backend.ok(it) } ?: Backend.error(1003, "订单不存在")
        }
        Backend.handlers["passenger/order/inner/money/cancel"] = { call ->
            val o = orders()[call.params["orderId"].asString]
            when (o?.get("state")) {
                null -> Backend.error(1003, "订单不存在")
                0, 1, 2 -> Backend.ok(mapOf("isDefault" to false, "type" to 2))
                3, 4 -> Backend.ok(mapOf("isDefault" to true, "type" to 2, "cancelType" to "司机已接单，取消需支付违约金",
                    "cancelMoney" to money(cancelFee(o))))
                else -> Backend.error(1004, "当前订单不可取消")
            }
        }
        Backend.handlers["passenger/order/inner/cancel"] = { call ->
            val o = orders()[call.params["orderId"].asString]
            when (o?.get("state")) {
                null -> Backend.error(1003, "订单不存在")
                0, 1, 2 -> { o["state"] = 20; Backend.ok("") }
                3, 4 -> {
                    val fee = money(cancelFee(o))
                    o.putAll(mapOf("state" to 15, "cancelMoney" to fee, "serviceFee" to fee)); Backend.ok("")
                }
                else -> Backend.error(1004, "当前订单不可取消")
            }
        }
        Backend.handlers["passenger/order/inner/cancel/reason"] = { call ->
            val o = orders()[call.params["orderId"].asString]
            if (o == null) Backend.error(1003, "订单不存在") else { o["reason"] = call.params["reason"]?.asString; Backend.ok("") }
        }
        Backend.handlers["passenger/order/inner/calculation/cupon/amounts"] = { call ->
            // with an orderNo the coupons go onto that order; with an amount alone it is a preview
            val o = call.params["orderNo"]?.asString?.let { no -> orders().values.firstOrNull { it["orderNo"] == no } }
            val ids = call.params["listCoupon"].asJsonArray.map { it.asString }
            val chosen = coupons().filter { it["sysCouponRecordId"] in ids }
            val money = (o?.get("money")?.toString() ?: call.params["amount"].asString).toDouble()
            val off = chosen.sumOf { (it["maxDeductionAmount"] as Number).toDouble() }.coerceAtMost(money)
            o?.putAll(mapOf("couponMoney" to money(off), "payMoney" to money(money - off),
                "record" to chosen.map { mapOf("recordId" to it["sysCouponRecordId"], "couponTitle" to it["couponTitle"]) }))
            Backend.ok(mapOf("discountAmount" to money(off), "afterDiscountAmount" to money(money - off)))
        }
        Backend.handlers["passenger/order/inner/pay"] = { call ->
            val o = orders()[call.params["orderId"].asString]
            val payType = call.params["payType"].asString
            val amount = when (o?.get("state")) {
                6 -> o["payMoney"].toString().toDouble()
                15, 16 -> o["serviceFee"].toString().toDouble()
                else -> null
            }
            when {
                o == null -> Backend.error(1003, "订单不存在")
                amount == null -> Backend.error(2002, "订单无需支付")
                amount == 0.0 -> { innerOrderPaid(o["id"] as String); Backend.ok(mapOf("payType" to "99")) }
                payType == "10" -> {
                    val balance = firmBalance()
                    if (balance < amount) Backend.error(2001, "企业余额不足")
                    else { Backend.state["firmBalance"] = balance - amount; innerOrderPaid(o["id"] as String); Backend.ok(mapOf("payType" to "10")) }
                }
                // orderInfo here carries only out_trade_no and total_amount, unsigned, whereas an
                // Alipay app order string carries the app's id, the charge details and a signature
                // over them.
                payType == "1" -> Backend.ok(mapOf("payType" to "1", "payMoney" to money(amount),
                    "orderInfo" to "out_trade_no=${o["orderNo"]}&total_amount=${money(amount)}"))
                // appid and sign are empty and partnerid is fixed here, whereas a WeChat Pay app
                // request needs the merchant's appid and partnerid and a sign computed over these
                // fields.
                payType == "2" -> Backend.ok(mapOf("payType" to "2", "payMoney" to money(amount), "appid" to "",
                    "partnerid" to "stand-in", "prepayid" to "wx-${o["orderNo"]}", "noncestr" to "${o["id"]}",
                    "timestamp" to "${System.currentTimeMillis() / 1000}", "packageStr" to "Sign=WXPay", "sign" to ""))
                else -> Backend.error(2003, "不支持的支付方式")
            }
        }
        Backend.handlers["passenger/orderInner/admin/createComment"] = { call ->
            val p = call.params
            val o = orders()[p["orderId"].asString]
            if (o == null) Backend.error(1003, "订单不存在")
            else {
                o.putAll(mapOf("starRating" to p["starRating"].asString, "evaluationContent" to p["evaluationContent"].asString, "isEvaluate" to 1))
                Backend.ok(mapOf("orderId" to o["id"], "orderType" to 1, "starRating" to o["starRating"], "evaluationContent" to o["evaluationContent"]))
            }
        }
    }
}
