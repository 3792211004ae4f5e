// Stand-in for the passenger backend's bus and trip-history paths (part of the backend stand-in, see Backend.kt).
// Buses: a small city bus network held here (two cities, their lines, stops and the buses on them);
// the answers are worked out from what the app sends (city code, position, line or stop name, direction).
// Trips: the passenger's orders in the order store (Backend.state["innerOrders"] / ["interOrders"]: id -> order, as
// InnerOrderPaths keeps the orders the app creates), to which the finished orders of stubs/backend/passenger/order/
// inner/list.json and inter/getPassengerOrderPage.json are added once per server start; paged by month, looked up by id.
package standin.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

object BusTripPaths {
    class Stop(val id: String, val name: String, val lat: Double, val lon: Double)

    /** A line of a city: its stops in the down direction (lineType 1) and the stops where its buses stand now. */
    class Line(val cityCode: String, val name: String, val stops: List<Stop>, val busesAt: List<Int>)

    /** The cities with buses: letter, name, code (what BusSelectCityActivity lists and AllBusFragment sends back). */
    val cities = listOf(Triple("X", "孝义市", "141181"), Triple("B", "北京市", "110100"))

    // 孝义's stops lie around the sample point (37.135207, 111.774435) that the bus screens send on a test server.
    private val xy = listOf(
        Stop("xy-1", "火车站", 37.1270, 111.7900), Stop("xy-2", "体育场", 37.1330, 111.7760),
        Stop("xy-3", "府前街", 37.1358, 111.7750), Stop("xy-4", "新义街", 37.1395, 111.7725),
        Stop("xy-5", "人民医院", 37.1440, 111.7800), Stop("xy-6", "梧桐镇", 37.1100, 111.7500))
    private val bj = listOf(
        Stop("bj-1", "西单", 39.9070, 116.3740), Stop("bj-2", "天安门东", 39.9075, 116.4010),
        Stop("bj-3", "王府井", 39.9090, 116.4110), Stop("bj-4", "东单", 39.9080, 116.4180),
        Stop("bj-5", "北京站", 39.9030, 116.4270))

    val lines = listOf(
        Line("141181", "1路", listOf(xy[0], xy[1], xy[2], xy[3]), listOf(0, 2)),
        Line("141181", "6路", listOf(xy[4], xy[2], xy[5]), listOf(0)),
        Line("110100", "52路", listOf(bj[0], bj[1], bj[3], bj[4]), listOf(1)),
        Line("110100", "特2路", listOf(bj[1], bj[2], bj[3]), listOf()))

    /** How far around the position the nearby stops are looked for, in metres. */
    const val NEARBY_METRES = 1000.0
    const val MINUTES_PER_STOP = 3

    fun register() {
        val h = Backend.handlers
        h["passenger/readTime/bus/openCity"] = { Backend.ok(cities.map { (letter, name, code) ->
            mapOf("letter" to letter, "data" to listOf(mapOf("name" to name, "code" to code, "id" to code, "firstWord" to letter))) }) }
        h["passenger/readTime/bus/carList"] = { call -> carList(call.params.str("cityCode")) }
        h["passenger/readTime/bus/find/lineSJ"] = { call -> lineSJ(call.params) }
        h["passenger/order/inner/list"] = { call -> innerList(call.params) }
        h["passenger/order/inter/getPassengerOrderPage"] = { call -> interPage(call.params) }
        // also answers the orders InterOrderPaths creates (same store and fields), adding payType, tradeNo and isCharter
        h["passenger/order/inter/order/free/detail"] = { call -> interFee(call.params.str("orderId")) }
        // Shared with the running-order screens: registered only where no other part of the stand-in answers them.
        h.putIfAbsent("passenger/order/inner/isOrdering") { Backend.ok(innerOrdering()) }
        h.putIfAbsent("passenger/order/inter/isOrdering") { Backend.ok(interOrdering()) }
        h.putIfAbsent("passenger/order/inner/info") { call -> byId(orders("innerOrders"), call.params.str("orderId")) }
        h.putIfAbsent("passenger/order/inter/order/info") { call -> byId(orders("interOrders"), call.params.str("orderId")) }
    }

    private fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

    /* ---------------------------------------------------------------- buses */

    /** The stops of a line in the asked direction: lineType 1 as stored (down), 0 reversed (up). */
    private fun Line.stopsFor(lineType: Int) = if (lineType == 0) stops.reversed() else stops
    private fun Line.busesFor(lineType: Int) = if (lineType == 0) busesAt.map { stops.size - 1 - it } else busesAt

    private fun carList(cityCode: String?): String = Backend.ok(lines.filter { it.cityCode == cityCode }.map { line ->
        mapOf("lineName" to line.name, "finalName" to line.stops.last().name,
            "busList" to line.stops.mapIndexed { i, s -> mapOf("stationId" to s.id, "name" to s.name, "orderBy" to i + 1) })
    })

    /** The buses coming to the stop at [at] on [line]: how many stops away, the minutes and the km along the line. */
    private fun coming(line: Line, lineType: Int, at: Int): List<Map<String, Any>> {
        val stops = line.stopsFor(lineType)
        return line.busesFor(lineType).filter { it <= at }.map { from ->
            val km = (from until at).sumOf { metres(stops[it].lat, stops[it].lon, stops[it + 1].lat, stops[it + 1].lon) } / 1000
            mapOf("index" to at - from, "minute" to (at - from) * MINUTES_PER_STOP,
                "distance" to Math.round(km * 10) / 10.0, "busName" to line.name)
        }
    }

    /** A line as the stop lists show it: its end, and the buses coming to [stop]. */
    private fun lineAtStop(line: Line, lineType: Int, stop: Stop): Map<String, Any?> {
        val stops = line.stopsFor(lineType)
        return mapOf("lineName" to line.name, "finalName" to stops.last().name,
            "busList" to coming(line, lineType, stops.indexOfFirst { it.id == stop.id }))
    }

    private fun stopEntry(stop: Stop, lineType: Int) = mapOf("stationName" to stop.name,
        "lineList" to lines.filter { l -> l.stops.any { it.id == stop.id } }.map { lineAtStop(it, lineType, stop) })

    /**
     * passenger/readTime/bus/find/lineSJ: with queryMethod 1 the lines at the named stop; with a line's name that line
     * (type 1: its stops with the buses coming, and the stop of it nearest the position); with a stop's name that stop;
     * with no name the stops within [NEARBY_METRES] of the position, nearest first (type 0).
     */
    private fun lineSJ(p: JsonObject): String {
        val name = p.str("busName").orEmpty()
        val lineType = p.str("lineType")?.toDouble()?.toInt() ?: 1
        val lat = p.str("lat")?.toDouble() ?: 0.0
        val lon = p.str("lon")?.toDouble() ?: 0.0
        val allStops = lines.flatMap { it.stops }.distinctBy { it.id }
        val line = lines.firstOrNull { it.name == name }
        if (line != null && p.str("queryMethod") == null) {
            val stops = line.stopsFor(lineType)
            val sites = stops.mapIndexed { i, s ->
                mapOf("id" to i + 1, "name" to s.name, "lat" to "${s.lat}", "lon" to "${s.lon}", "bus" to coming(line, lineType, i))
            }
            val annex = stops.minByOrNull { metres(lat, lon, it.lat, it.lon) }!!
            return Backend.ok(mapOf("type" to 1, "list" to listOf(mapOf("lineName" to line.name, "busList" to sites)),
                "annexStation" to mapOf("id" to annex.id, "name" to annex.name, "lat" to "${annex.lat}", "lon" to "${annex.lon}")))
        }
        val found = if (name.isNotEmpty()) allStops.filter { it.name == name }
        else allStops.map { it to metres(lat, lon, it.lat, it.lon) }.filter { it.second <= NEARBY_METRES }
            .sortedBy { it.second }.map { it.first }
        return Backend.ok(mapOf("type" to 0, "list" to found.map { stopEntry(it, lineType) }))
    }

    /** Great-circle distance in metres. */
    fun metres(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val r = Math.toRadians(1.0)
        val a = sin((lat2 - lat1) * r / 2).pow(2) + cos(lat1 * r) * cos(lat2 * r) * sin((lon2 - lon1) * r / 2).pow(2)
        return 2 * 6371000.0 * asin(sqrt(a))
    }

    /* ---------------------------------------------------------------- trips */

    /** In-city states that end an order (trip over, cancelled); any other state is still under way. */
    val innerDone = setOf(7, 20, 21, 22)
    /** Inter-city states that end an order. */
    val interDone = setOf(0, 7, 15, 16, 20, 21, 22)

    /**
     * The passenger's orders of one kind, by id, in the store the order paths keep (Backend.state["innerOrders"] /
     * ["interOrders"], see InnerOrderPaths): the finished orders of the answer file are added once per server start.
     */
    @Suppress("UNCHECKED_CAST")
    fun orders(key: String): MutableMap<String, MutableMap<String, Any?>> = synchronized(Backend.state) {
        val store = Backend.state.getOrPut(key) { mutableMapOf<String, MutableMap<String, Any?>>() }
            as MutableMap<String, MutableMap<String, Any?>>
        if (Backend.state.put("$key.history", true) == null) {
            val (path, field) = if (key == "innerOrders") "passenger/order/inner/list" to "list"
            else "passenger/order/inter/getPassengerOrderPage" to "content"
            val data = JsonParser.parseString(Backend.file(path) ?: "{}").asJsonObject.getAsJsonObject("data")
            (data?.getAsJsonArray(field) ?: JsonArray()).map { it.asJsonObject }.forEach { o ->
                store.putIfAbsent(o["id"].asString, o.entrySet().associate { (k, v) -> k to plain(v) }.toMutableMap())
            }
        }
        store
    }

    /** A JSON value as the order store holds values: Int/Long/Double, String, Boolean; lists and objects as they are. */
    private fun plain(v: JsonElement): Any? = when {
        v.isJsonNull -> null
        v.isJsonPrimitive && v.asJsonPrimitive.isNumber -> v.asBigDecimal.let {
            if (it.scale() <= 0 || it.stripTrailingZeros().scale() <= 0) it.toLong().let { l -> if (l in Int.MIN_VALUE..Int.MAX_VALUE) l.toInt() else l }
            else it.toDouble()
        }
        v.isJsonPrimitive && v.asJsonPrimitive.isBoolean -> v.asBoolean
        v.isJsonPrimitive -> v.asString
        else -> v
    }

    private fun Map<String, Any?>.int(k: String): Int? = get(k)?.toString()?.toDoubleOrNull()?.toInt()
    private fun Map<String, Any?>.num(k: String): Double = get(k)?.toString()?.toDoubleOrNull() ?: 0.0
    private fun Map<String, Any?>.time(): Long = get("createTime")?.toString()?.toDoubleOrNull()?.toLong() ?: 0L

    private val monthFormat = DateTimeFormatter.ofPattern("yyyyMM").withZone(ZoneId.of("Asia/Shanghai"))

    /** The orders of the asked month ("yyyyMM", all when empty), newest first, and the asked page of them. */
    private fun page(all: Collection<Map<String, Any?>>, p: JsonObject): Pair<List<Map<String, Any?>>, List<Map<String, Any?>>> {
        val month = p.str("month").orEmpty()
        val chosen = all.filter { month.isEmpty() || monthFormat.format(Instant.ofEpochMilli(it.time())) == month }
            .sortedByDescending { it.time() }
        val index = p.str("pageIndex")?.toDouble()?.toInt() ?: 1
        val size = p.str("pageSize")?.toDouble()?.toInt() ?: 10
        return chosen to chosen.drop((index - 1) * size).take(size)
    }

    private fun innerList(p: JsonObject): String {
        val states = p.str("state")?.split(",")?.mapNotNull { it.trim().toIntOrNull() }?.toSet()
        val (chosen, rows) = page(orders("innerOrders").values.filter { states == null || it.int("state") in states }, p)
        return Backend.ok(mapOf("total" to "${chosen.size}", "count" to "${rows.size}", "list" to rows))
    }

    private fun interPage(p: JsonObject): String {
        val (chosen, rows) = page(orders("interOrders").values, p)
        return Backend.ok(mapOf("content" to rows, "last" to (rows.isEmpty() || rows.last() == chosen.last())))
    }

    fun innerOrdering(): Map<String, Any?> {
        val running = orders("innerOrders").values.filter { it.int("state") !in innerDone }.maxByOrNull { it.time() }
        return mapOf("ordering" to (running != null), "orderingInner" to (running != null), "orderInnerOT" to running)
    }

    fun interOrdering(): Map<String, Any?> {
        val running = orders("interOrders").values.filter { it.int("state") !in interDone }.sortedByDescending { it.time() }
        return mapOf("ordering" to running.isNotEmpty(), "orderingInter" to running.isNotEmpty(), "listOrder" to running)
    }

    private fun byId(store: Map<String, Map<String, Any?>>, id: String?): String =
        store[id]?.let { Backend.ok(it) } ?: Backend.error(1003, "订单不存在")

    /**
     * The fee of an inter-city order (its fields as InterOrderPaths keeps them: routerMoney, seatMoney, totalMoney after
     * the coupons, couponMoney, record = the coupons used), with how it was paid and whether it was a charter.
     */
    private fun interFee(id: String?): String {
        val o = orders("interOrders")[id] ?: return Backend.error(1003, "订单不存在")
        val route = o.num("routerMoney")
        val seat = o.num("seatMoney")
        val coupon = o.num("couponMoney")
        val total = o["totalMoney"]?.toString()?.toDoubleOrNull() ?: (route + seat - coupon)
        return Backend.ok(mapOf("id" to id, "orderNo" to o["orderNo"], "createTime" to o.time(),
            "count" to (o.int("count") ?: 1), "isCharter" to (o.int("isCharter") ?: 0),
            "payType" to (o.int("payType") ?: -1), "tradeNo" to (o["tradeNo"] ?: ""),
            "routerMoney" to route, "seatMoney" to seat, "totalMoney" to total, "couponAllMoney" to String.format(Locale.ROOT, "%.2f", coupon),
            "afterCouponAllMoney" to String.format(Locale.ROOT, "%.2f", total), "listCouponDetail" to o["record"],
            "cancelMoney" to (o["cancelMoney"] ?: "")))
    }
}
