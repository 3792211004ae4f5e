// Stand-in for the passenger backend's inter-city order API (part of Backend, see Backend.kt). The open cities are
// the answer file passenger/order/inter/city/list.json; a line joins two of those cities (lines below), each line has
// runs (a car, a driver, a time and a seat map; kept in Backend.state["interRuns"]). The rider's orders are kept in
// Backend.state["interOrders"]: chooseSeatNew holds the seats (state 2, to be paid), interOrderPaid books it (3),
// moveInterOrder moves it as the dispatch side would (4 driver on the way, 5 driver at the pickup, 6 on the way to
// the destination, 7 arrived); cancelling is free until the driver sets out (20) and costs a fee after (15).
// Payment apps do not pay by themselves: interOrderPaid(id) is the notice their servers send once a test made one pay.
package standin.backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

object InterOrderPaths {
    /** A line between two open cities: id, departure and destination city codes, base price of a seat (yuan). */
    class Line(val id: String, val dep: String, val dest: String, val name: String, val basePrice: Double)

    val lines = listOf(
        Line("line-1", "140100", "110100", "太原-北京", 120.0),
        Line("line-2", "110100", "140100", "北京-太原", 100.0)
    )

    /** Share of the fare kept when the rider cancels after the driver set out. */
    const val CANCEL_FEE_RATE = 0.2

    private fun money(v: Double) = String.format("%.2f", v)

    private fun s(p: JsonObject, key: String): String? = p[key]?.takeIf { !it.isJsonNull }?.asString

    @Suppress("UNCHECKED_CAST")
    private fun store(key: String): MutableMap<String, MutableMap<String, Any?>> =
        Backend.state.getOrPut(key) { mutableMapOf<String, MutableMap<String, Any?>>() }
            as MutableMap<String, MutableMap<String, Any?>>

    fun orders() = store("interOrders")

    fun order(id: String): MutableMap<String, Any?> = orders()[id] ?: error("no inter-city order $id")

    /** A seat of a run: its number, state (0 free, 1 taken, 9 driver), edit (0 dearer, 1 cheaper, else base) and price. */
    private fun seat(seat: String, state: Int, edit: Int = -1, price: Double = 0.0) =
        mutableMapOf<String, Any?>("seat" to seat, "state" to state, "edit" to edit, "price" to price)

    /** The runs of every line, made on first use: line-1 has a car with one seat taken and a full car, line-2 one car. */
    @Suppress("UNCHECKED_CAST")
    fun runs(): MutableMap<String, MutableMap<String, Any?>> {
        val runs = store("interRuns")
        if (runs.isEmpty()) {
            fun run(id: String, line: String, vehicleNo: String, driver: String, phone: String, taken: Set<String>) {
                val rows = listOf(
                    listOf(seat("司机", 9), seat("1", 0, 0, 10.0)),
                    listOf(seat("2", 0), seat("3", 0, 1, 5.0), seat("4", 0))
                ).onEach { row -> row.forEach { if (it["seat"] in taken) it["state"] = 1 } }
                runs[id] = mutableMapOf("id" to id, "lineId" to line, "vehicleNo" to vehicleNo, "driverName" to driver,
                    "phone" to phone, "model" to "别克GL8", "color" to "黑色", "shortName" to "晋运",
                    "showColor" to "#2F6BFF", "companyId" to "co-1", "operatorId" to "op-1", "rows" to rows)
            }
            run("run-1", "line-1", "晋A12345", "王师傅", "13900000001", setOf("4"))
            run("run-2", "line-1", "晋A67890", "李师傅", "13900000002", setOf("1", "2", "3", "4"))
            run("run-3", "line-2", "京B24680", "赵师傅", "13900000003", emptySet())
        }
        return runs
    }

    @Suppress("UNCHECKED_CAST")
    private fun rows(run: Map<String, Any?>) = run["rows"] as List<List<MutableMap<String, Any?>>>

    private fun line(id: String?) = lines.firstOrNull { it.id == id }

    /** Price of one seat: the line's base price, plus or minus the seat's own price. */
    fun seatPrice(line: Line, seat: Map<String, Any?>): Double = when (seat["edit"]) {
        0 -> line.basePrice + (seat["price"] as Double)
        1 -> line.basePrice - (seat["price"] as Double)
        else -> line.basePrice
    }

    private fun seatsOf(run: Map<String, Any?>, ids: List<String>) =
        rows(run).flatten().filter { it["seat"] in ids && it["state"] != 9 }

    private fun freeSeats(run: Map<String, Any?>) = rows(run).flatten().filter { it["state"] == 0 }

    /** Coupons the rider holds for inter-city rides: Backend.state["interCoupons"] if a test set it, else the file's. */
    @Suppress("UNCHECKED_CAST")
    fun coupons(): Map<String, List<Map<String, Any?>>> = Backend.state["interCoupons"] as Map<String, List<Map<String, Any?>>>?
        ?: Gson().fromJson(JsonParser.parseString(Backend.file("passenger/coupon/selectPassengerOrderOptionalCouponInter")!!)
            .asJsonObject["data"], Map::class.java) as Map<String, List<Map<String, Any?>>>

    private fun usable(amount: Double) = coupons().mapValues { (_, list) ->
        list.filter { amount >= (it["useLimitAmount"] as Number).toDouble() }
    }

    /** The discount the chosen coupons give on [amount], by group; a coupon the amount does not reach is refused. */
    private fun discount(amount: Double, ids: List<String>): Map<String, Double>? {
        val byGroup = coupons().mapValues { (_, list) -> list.filter { it["sysCouponId"] in ids } }
        if (byGroup.values.flatten().any { amount < (it["useLimitAmount"] as Number).toDouble() }) return null
        return byGroup.mapValues { (_, list) -> list.sumOf { (it["maxDeductionAmount"] as Number).toDouble() } }
    }

    private fun ids(p: JsonObject, key: String): List<String> =
        p[key]?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString } ?: emptyList()

    /** The time the rider asked for ("yyyy-MM-dd HH:mm…"); now when it is not a date. */
    private fun time(text: String?): Long =
        runCatching { java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text!!).time }.getOrElse { System.currentTimeMillis() }

    private fun carInfo(run: Map<String, Any?>, line: Line, riding: Long, charter: Boolean) = run.filterKeys { it != "rows" } + mapOf(
        "ridingTime" to riding, "remainSeat" to freeSeats(run).size, "seat" to "${rows(run).flatten().size - 1}",
        "basePrice" to money(if (charter) freeSeats(run).sumOf { seatPrice(line, it) } else line.basePrice),
        "specialLabel" to line.name, "startCityCode" to line.dep, "endCityCode" to line.dest, "showTime" to 0, "avatar" to "")

    /** What a payment app's server tells the backend once the rider paid: the held seats are booked. */
    fun interOrderPaid(id: String) {
        val o = order(id)
        if (o["state"] == 2) o.putAll(mapOf("state" to 3, "payState" to "1", "payTime" to "${System.currentTimeMillis()}"))
    }

    /** The dispatch side moves the order on: 4 driver on the way (at lastLat/lastLon), 5 at the pickup, 6 on trip, 7 arrived. */
    fun moveInterOrder(id: String, state: Int) {
        val o = order(id)
        val now = System.currentTimeMillis()
        o["state"] = state
        when (state) {
            4 -> o.putAll(mapOf("driverToDepTime" to "$now", "lastLat" to (o["depLat"] as Double) + 0.02, "lastLon" to (o["depLon"] as Double) + 0.02))
            5 -> o.putAll(mapOf("driverArriveDepTime" to "$now", "lastLat" to o["depLat"], "lastLon" to o["depLon"]))
            6 -> o.putAll(mapOf("startTravelTime" to "$now", "onCarTime" to now))
            7 -> o.putAll(mapOf("checkoutTime" to "$now", "endTime" to now, "endTravelTime" to now, "lastLat" to o["destLat"], "lastLon" to o["destLon"]))
        }
    }

    /** The fee for cancelling once the driver set out: a share of what the rider paid. */
    fun cancelFee(o: Map<String, Any?>): String = money((o["totalMoney"] as String).toDouble() * CANCEL_FEE_RATE)

    private fun release(o: Map<String, Any?>) {
        val run = runs()[o["routerId"]] ?: return
        seatsOf(run, (o["seatIds"] as String).split(",")).forEach { it["state"] = 0 }
    }

    fun register() {
        Backend.handlers["passenger/order/inter/arrive/city/list"] = { call ->
            val dep = s(call.params, "depCityCode")
            val cities = JsonParser.parseString(Backend.file("passenger/order/inter/city/list")!!).asJsonObject["data"].asJsonArray
            val dests = lines.filter { it.dep == dep }.map { it.dest }
            val groups = cities.map { it.asJsonObject }.mapNotNull { group ->
                val data = group["data"].asJsonArray.filter { it.asJsonObject["cityCode"].asString in dests }
                if (data.isEmpty()) null else mapOf("letter" to group["letter"].asString, "data" to data)
            }
            Gson().toJson(mapOf("code" to 0, "msg" to "success", "data" to groups))
        }
        Backend.handlers["passenger/order/inter/sureLine"] = { call ->
            val p = call.params
            val line = lines.firstOrNull { it.dep == s(p, "depCityCode") && it.dest == s(p, "destCityCode") }
            if (line == null) Backend.error(1101, "暂未开通该线路")
            else Backend.ok(mapOf("id" to line.id, "name" to line.name, "code" to line.id, "cityId" to "c-${line.dep}"))
        }
        Backend.handlers["passenger/order/inter/recommendNew"] = { call ->
            val p = call.params
            val line = line(s(p, "lineId"))
            val charter = s(p, "isCharter") == "1"
            val riding = time(s(p, "day"))
            val all = runs().values.filter { it["lineId"] == line?.id }
                .filter { !charter || freeSeats(it).size == rows(it).flatten().size - 1 }
            val size = s(p, "pageSize")?.toInt() ?: 10
            val from = ((s(p, "pageIndex")?.toInt() ?: 1) - 1) * size
            all.forEach { it["ridingTime"] = riding }
            val page = all.drop(from).take(size).map { carInfo(it, line!!, riding, charter) }
            Gson().toJson(mapOf("code" to 0, "msg" to "success", "exclusive" to 0,
                "data" to mapOf("content" to page, "last" to (from + size >= all.size))))
        }
        Backend.handlers["passenger/order/inter/router/infoNew"] = { call ->
            val run = runs()[s(call.params, "routerId")]
            val line = line(s(call.params, "lineId"))
            if (run == null || line == null || run["lineId"] != line.id) Backend.error(1102, "车次不存在")
            // RouterInfo reads shortName, showColor, describeRouter… as Void: the route's own fields only
            else Backend.ok(run.filterKeys { it !in setOf("rows", "shortName", "showColor") } + mapOf("seatDescribe" to rows(run), "basePrice" to line.basePrice,
                "remainSeat" to "${freeSeats(run).size}", "startCityCode" to line.dep, "endCityCode" to line.dest,
                "cityId" to "c-${line.dep}", "avatar" to ""))
        }
        Backend.handlers["passenger/coupon/selectPassengerOrderOptionalCouponInter"] = { call ->
            val run = runs()[s(call.params, "routerId")]
            val line = line(run?.get("lineId") as String?)
            val seats = s(call.params, "seatIds")?.split(",") ?: emptyList()
            val amount = if (run == null || line == null) 0.0 else seatsOf(run, seats).sumOf { seatPrice(line, it) }
            val usable = usable(amount)
            Backend.ok(mapOf("platform" to usable["platform"], "company" to usable["company"], "checked" to false,
                "sysCouponIdList" to usable.values.flatten().map { it["sysCouponId"] },
                "discountAmount" to money(0.0), "afterDiscountAmount" to money(amount)))
        }
        Backend.handlers["passenger/order/inter/checkSysCouponAndAmount"] = { call ->
            val run = runs()[s(call.params, "routerId")]
            val line = line(s(call.params, "lineId"))
            val amount = if (run == null || line == null) 0.0
                else seatsOf(run, s(call.params, "seatIds")?.split(",") ?: emptyList()).sumOf { seatPrice(line, it) }
            val off = discount(amount, ids(call.params, "listCoupon"))
            if (off == null) Backend.error(3001, "优惠券不满足使用条件")
            else {
                val total = off.values.sum().coerceAtMost(amount)
                Backend.ok(mapOf("discountAmount" to money(total), "afterDiscountAmount" to money(amount - total),
                    "platformDiscountAmount" to money(off["platform"] ?: 0.0), "companyDiscountAmount" to money(off["company"] ?: 0.0)))
            }
        }
        Backend.handlers["passenger/order/inter/chooseSeatNew"] = { call ->
            val p = call.params
            val run = runs()[s(p, "routerId")]
            val line = line(run?.get("lineId") as String?)
            val wanted = s(p, "seats")?.split(",")?.filter { it.isNotEmpty() } ?: emptyList()
            val seats = if (run == null) emptyList() else seatsOf(run, wanted)
            val amount = if (line == null) 0.0 else seats.sumOf { seatPrice(line, it) }
            val off = discount(amount, ids(p, "listCoupon"))
            when {
                run == null || line == null -> Backend.error(1102, "车次不存在")
                wanted.isEmpty() || seats.size != wanted.size -> Backend.error(1103, "请选择座位")
                seats.any { it["state"] != 0 } -> Backend.error(1104, "座位已被占用，请重新选择")
                off == null -> Backend.error(3001, "优惠券不满足使用条件")
                else -> {
                    seats.forEach { it["state"] = 1 }
                    val id = "inter-${orders().size + 1}"
                    val coupon = off.values.sum().coerceAtMost(amount)
                    val now = System.currentTimeMillis()
                    val chosen = coupons().values.flatten().filter { it["sysCouponId"] in ids(p, "listCoupon") }
                    orders()[id] = mutableMapOf("id" to id, "orderNo" to "NO$id", "state" to 2, "routerId" to run["id"],
                        "lineId" to line.id, "cityId" to s(p, "cityId"), "seatIds" to wanted.joinToString(","), "count" to wanted.size,
                        "createTime" to now, "ridingTime" to (run["ridingTime"] ?: now + 2 * 3600 * 1000),
                        "depAddress" to s(p, "depAddress"), "depLat" to s(p, "depLat")!!.toDouble(), "depLon" to s(p, "depLon")!!.toDouble(),
                        "destAddress" to s(p, "destAddress"), "destLat" to s(p, "destLat")!!.toDouble(), "destLon" to s(p, "destLon")!!.toDouble(),
                        "vehicleNo" to run["vehicleNo"], "driverName" to run["driverName"], "phone" to run["phone"],
                        "model" to run["model"], "color" to run["color"], "avatar" to "",
                        "routerMoney" to money(line.basePrice * wanted.size), "seatMoney" to money(amount - line.basePrice * wanted.size),
                        "totalMoney" to money(amount - coupon), "payMoney" to money(amount - coupon), "couponMoney" to money(coupon),
                        "record" to chosen.map { mapOf("recordId" to it["sysCouponRecordId"], "couponTitle" to it["couponTitle"],
                            "actualPreferenceAmount" to it["maxDeductionAmount"]) },
                        "linkMan" to s(p, "linkMan"), "linkPhone" to s(p, "linkPhone"), "useCarType" to if (s(p, "linkPhone") == null) 0 else 1,
                        "depCityName" to line.name.substringBefore("-"), "destCityName" to line.name.substringAfter("-"))
                    Backend.ok(mapOf("id" to id))
                }
            }
        }
        Backend.handlers["passenger/order/inter/order/info"] = { call ->
            orders()[s(call.params, "orderId")]?.let { o ->
                Backend.ok(o + mapOf("seatDescribe" to runs()[o["routerId"]]?.let { rows(it) }))
            } ?: Backend.error(1003, "订单不存在")
        }
        Backend.handlers["passenger/order/inter/order/free/detail"] = { call ->
            orders()[s(call.params, "orderId")]?.let { o ->
                Backend.ok(mapOf("id" to o["id"], "orderNo" to o["orderNo"], "count" to o["count"], "createTime" to o["createTime"],
                    "routerMoney" to (o["routerMoney"] as String).toDouble(), "seatMoney" to (o["seatMoney"] as String).toDouble(),
                    "totalMoney" to (o["totalMoney"] as String).toDouble(), "couponAllMoney" to o["couponMoney"],
                    "afterCouponAllMoney" to o["totalMoney"], "listCouponDetail" to o["record"], "cancelMoney" to (o["cancelMoney"] ?: "")))
            } ?: Backend.error(1003, "订单不存在")
        }
        Backend.handlers["passenger/order/inter/pay"] = { call ->
            val o = orders()[s(call.params, "orderId")]
            val amount = (o?.get("totalMoney") as String?)?.toDouble()
            when {
                o == null -> Backend.error(1003, "订单不存在")
                o["state"] != 2 -> Backend.error(2002, "订单无需支付")
                amount == 0.0 -> { interOrderPaid(o["id"] as String); Backend.ok(mapOf("payType" to "99")) }
                // orderInfo here carries only out_trade_no and total_amount, unsigned, whereas an
                // Alipay app order string carries the app's id, the charge details and a signature
                // over them.
                s(call.params, "payType") == "1" -> Backend.ok(mapOf("payType" to "1", "payMoney" to o["totalMoney"],
                    "orderInfo" to "out_trade_no=${o["orderNo"]}&total_amount=${o["totalMoney"]}"))
                // appid and sign are empty and partnerid is fixed here, whereas a WeChat Pay app
                // request needs the merchant's appid and partnerid and a sign computed over these
                // fields.
                s(call.params, "payType") == "2" -> Backend.ok(mapOf("payType" to "2", "payMoney" to o["totalMoney"], "appid" to "",
                    "partnerid" to "stand-in", "prepayid" to "wx-${o["orderNo"]}", "noncestr" to "${o["id"]}",
                    "timestamp" to "${System.currentTimeMillis() / 1000}", "packageStr" to "Sign=WXPay", "sign" to ""))
                else -> Backend.error(2003, "不支持的支付方式")
            }
        }
        Backend.handlers["passenger/order/inter/cancel/isCharge"] = { call ->
            val o = orders()[s(call.params, "orderId")]
            when (o?.get("state")) {
                null -> Backend.error(1003, "订单不存在")
                2, 3 -> Backend.ok(mapOf("charge" to "0", "isResponsible" to "0"))
                4, 5 -> Backend.ok(mapOf("charge" to cancelFee(o), "isResponsible" to "1", "cancelReason" to "司机已出发，取消需支付违约金"))
                else -> Backend.error(1004, "当前订单不可取消")
            }
        }
        Backend.handlers["passenger/order/inter/cancel"] = { call ->
            val o = orders()[s(call.params, "orderId")]
            when (o?.get("state")) {
                null -> Backend.error(1003, "订单不存在")
                2, 3 -> { release(o); o.putAll(mapOf<String, Any?>("state" to 20, "cancelTime" to System.currentTimeMillis())); Backend.ok(o) }
                4, 5 -> {
                    release(o)
                    val fee = cancelFee(o)
                    o.putAll(mapOf("state" to 15, "cancelMoney" to fee, "isCharge" to 1,
                        "refundMoney" to money((o["totalMoney"] as String).toDouble() - fee.toDouble()), "cancelTime" to System.currentTimeMillis()))
                    Backend.ok(o)
                }
                else -> Backend.error(1004, "当前订单不可取消")
            }
        }
        Backend.handlers["passenger/order/inter/cancel/reason"] = { call ->
            val o = orders()[s(call.params, "orderId")]
            if (o == null) Backend.error(1003, "订单不存在") else { o["reason"] = s(call.params, "reason"); Backend.ok("") }
        }
    }
}
