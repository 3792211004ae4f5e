/*
 * Wraps the passenger app's HTTP endpoints as extension functions that build a POST through
 * Api.get(), move it onto defaultScheduler and subscribe a RespSubscriber that reports to a caller
 * callback. Some wallet calls use postFirm instead of post. Most functions use the response()
 * factory at the end, which sends data to next and sends failures or data-less answers to
 * showNext. Functions that pass no showNext leave the caller without a callback on failure. Two
 * Flowable extensions serve callers that build their own request: one for Resp-wrapped bodies and
 * one for bare JSON.
 */
package com.dalledor.passenger.net

import android.content.Context
import android.util.Log

import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.parserTime

import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.AppBasicData
import com.dalledor.passenger.models.BalanceBean
import com.dalledor.passenger.models.CancelIsMoneyBean
import com.dalledor.passenger.models.CityBean
import com.dalledor.passenger.models.CreateOrderBean
import com.dalledor.passenger.models.FirmBalanceDetailBean
import com.dalledor.passenger.models.HistoryAddressBean
import com.dalledor.passenger.models.InterIsChargeBean
import com.dalledor.passenger.models.InterOrderInfoBean
import com.dalledor.passenger.models.InterOrderMoney
import com.dalledor.passenger.models.IsOrderingBean
import com.dalledor.passenger.models.LoginBean
import com.dalledor.passenger.models.NetworkConfigBean
import com.dalledor.passenger.models.OrderListBean
import com.dalledor.passenger.models.PayResultBean
import com.dalledor.passenger.models.QueryPriceBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.models.RunOrderBean
import com.dalledor.passenger.models.SafetyMessageBean
import com.dalledor.passenger.utils.toRequestBody
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.reflect.TypeToken

import io.reactivex.Flowable

import java.text.SimpleDateFormat
import java.util.Calendar

import okhttp3.ResponseBody

/**
 * isShowDialog is passed through to the subscriber. With no showNext, a failed or data-less answer
 * never calls next.
 */
fun RequestHelper.getDict(isShowDialog: Boolean = true, next: (AppBasicData) -> Unit) {
    Api.get().post("passenger/auth/dict", mapOf()).defaultScheduler().subscribe(response<AppBasicData>(isExposure = true, rh = this, isShowDialog = isShowDialog, next = {
        next(it)
    }))
}

fun Context.getNetworkConfig(isShowDialog: Boolean = true, next: (NetworkConfigBean) -> Unit) {
    // A Context has no request helper of its own, so a bare one is used and the dialog is always shown
    Api.get().post("passenger/common/appConfig", mapOf()).defaultScheduler().subscribe(response<NetworkConfigBean>(isExposure = true, rh = object : RequestHelper {}, isShowDialog = true, next = {
        next(it)
    }))
}

/**
 * No showNext is given, so on failure or missing data the caller gets no callback at all.
 */
fun RequestHelper.getUserInfo(next: (LoginBean) -> Unit) {
    Api.get().post("passenger/passenger/info", mapOf()).defaultScheduler().subscribe(response<LoginBean>(isExposure = true, rh = this, next = {
        next(it)
    }))
}

/**
 * next is wired to both success and showNext, so the caller goes on with logout whatever the
 * server answers.
 */
fun Context.accountLogout(next: () -> Unit) {
    // A Context has no request helper of its own, so a bare one is used
    Api.get().post("driver/driver/logout",
        mapOf()
    ).defaultScheduler().subscribe(response<Any>(isExposure = true, rh = object : RequestHelper {}, next = {
        next()
    }, showNext = {
        next()
    }))
}

/**
 * Parses the price answer as a single QueryPriceBean, and next only ever receives true. No
 * showNext is passed, so a failure leaves the caller without a callback.
 */
fun RequestHelper.getQueryPrice(
    bean: CreateOrderBean, next: (Boolean, QueryPriceBean?) -> Unit
) {
    // When bean.time?.isThis is true, ridingTime is sent empty; otherwise parserTime formats
    // bean.time?.time as yyyy-MM-dd HH:mm. A null address or coordinate becomes the text "null",
    // because Kotlin's toString on a null receiver returns that string. destCityId comes from the
    // end address's adCode, while cityId comes from the start address's cityId.
    Api.get().post("passenger/order/inner/price/list", mapOf(
        "ridingTime" to (if (true == bean.time?.isThis) "" + "" else parserTime(time = bean.time?.time, format = "yyyy-MM-dd HH:mm").toString()),
        "destCityId" to bean.endAddressBean?.adCode.toString(),
        "cityId" to bean.startAddressBean?.cityId.toString(),
        "depLat" to bean.startAddressBean?.lat.toString(),
        "depLon" to bean.startAddressBean?.lng.toString(),
        "destLat" to bean.endAddressBean?.lat.toString(),
        "destLon" to bean.endAddressBean?.lng.toString()
    ).toRequestBody()).defaultScheduler().subscribe(response<QueryPriceBean>(isExposure = true, rh = this, next = {
        next(true, it)
    }))
}

/**
 * Sends the same endpoint and body as getQueryPrice but parses the answer as a list. A failure or
 * missing data again gives no callback.
 */
fun RequestHelper.getQueryPriceList(
    bean: CreateOrderBean, next: (Boolean, List<QueryPriceBean>?) -> Unit
) {
    Api.get().post("passenger/order/inner/price/list", mapOf(
        "ridingTime" to (if (true == bean.time?.isThis) "" + "" else parserTime(time = bean.time?.time, format = "yyyy-MM-dd HH:mm").toString()),
        "destCityId" to bean.endAddressBean?.adCode.toString(),
        "cityId" to bean.startAddressBean?.cityId.toString(),
        "depLat" to bean.startAddressBean?.lat.toString(),
        "depLon" to bean.startAddressBean?.lng.toString(),
        "destLat" to bean.endAddressBean?.lat.toString(),
        "destLon" to bean.endAddressBean?.lng.toString()
    ).toRequestBody()).defaultScheduler().subscribe(response<List<QueryPriceBean>>(isExposure = true, rh = this, next = {
        next(true, it)
    }))
}

fun RequestHelper.getOrderInfo(
    orderId: String? = "", next: (Boolean, RunOrderBean?) -> Unit
) {
    // A null or empty orderId answers next(false, null) at once on the calling thread, and no
    // request is sent.
    if (orderId.isNullOrEmpty()) {
        next(false, null)
        return
    }
    // A server failure does not reach next, since no showNext is passed; only a success with data
    // reports true.
    Api.get().post(
        "passenger/order/inner/info", mapOf(
            "orderId" to orderId
        ).toRequestBody()
    ).defaultScheduler().subscribe(response<RunOrderBean>(isExposure = true, rh = this, next = {
        next(true, it)
    }))
}

/**
 * Unlike getOrderInfo, failures and data-less answers come back as next(false, null) through
 * showNext, so the caller hears back on failure too.
 */
fun RequestHelper.getCancelFee(
    orderId: String? = "", next: (Boolean, CancelIsMoneyBean?) -> Unit
) {
    if (orderId.isNullOrEmpty()) {
        next(false, null)
        return
    }
    Api.get().post("passenger/order/inner/money/cancel", mapOf(
        "orderId" to orderId
    ).toRequestBody()).defaultScheduler().subscribe(response<CancelIsMoneyBean>(isExposure = true, rh = this, next = {
        next(true, it)
    }, showNext = {
        next(false, null)
    }))
}

/**
 * Uses the same empty-id guard and reporting as getCancelFee. On success, the server's data string
 * is passed along with true.
 */
fun RequestHelper.orderCancel(
    orderId: String? = "", next: (Boolean, String?) -> Unit
) {
    if (orderId.isNullOrEmpty()) {
        next(false, null)
        return
    }
    Api.get().post("passenger/order/inner/cancel", mapOf(
        "orderId" to orderId
    ).toRequestBody()).defaultScheduler().subscribe(response<String>(isExposure = true, rh = this, next = {
        next(true, it)
    }, showNext = {
        next(false, null)
    }))
}

/**
 * A failure or missing data yields an empty list, so callers never receive null.
 */
fun RequestHelper.getCityOpen(next: (List<CityBean>) -> Unit) {
    Api.get().post("passenger/order/inner/city/list", mapOf()).defaultScheduler().subscribe(response<List<CityBean>>(isExposure = true, rh = this, next = {
        next(it)
    }, showNext = {
        next(listOf())
    }))
}

/**
 * type defaults to 0 and is put in the body as given, even when null.
 */
fun RequestHelper.getHistoryRecord(type: Int? = 0, next: (List<HistoryAddressBean>) -> Unit) {
    Api.get().post("passenger/order/inner/history/record", mapOf(
        "type" to type
    ).toRequestBody()).defaultScheduler().subscribe(response<List<HistoryAddressBean>>(isExposure = true, rh = this, next = {
        next(it)
    }, showNext = {
        next(listOf())
    }))
}

/**
 * Requests the enterprise role. isExposure is false, so failures are not toasted, and they hand
 * next an empty string.
 */
fun RequestHelper.getFirmToken(next: (String) -> Unit) {
    Api.get().post("passenger/passenger/role/choose", mapOf(
        "role" to "enterprise"
    ).toRequestBody()).defaultScheduler().subscribe(response<String>(isExposure = false, rh = this, next = {
        next(it)
    }, showNext = {
        next("")
    }))
}

/**
 * A failure hands next a freshly constructed IsOrderingBean instead of null.
 */
fun RequestHelper.getIsOrdering(next: (IsOrderingBean) -> Unit) {
    Api.get().post("passenger/order/inner/isOrdering", mapOf(
        "role" to "enterprise"
    ).toRequestBody()).defaultScheduler().subscribe(response<IsOrderingBean>(isExposure = true, rh = this, next = {
        next(it)
    }, showNext = {
        next(IsOrderingBean())
    }))
}

fun RequestHelper.getIsRunOrder(next: (IsOrderingBean) -> Unit) {
    // Asks inter/isOrder with an empty body, and falls back the same way as getIsOrdering.
    Api.get().post("passenger/order/inter/isOrder", mapOf()).defaultScheduler().subscribe(response<IsOrderingBean>(isExposure = true, rh = this, next = {
        next(it)
    }, showNext = {
        next(IsOrderingBean())
    }))
}

fun RequestHelper.getOrderList(
    month: String?, isRun: Boolean = false, pageIndex: Int = 1, next: (OrderListBean) -> Unit
) {
    // Every page holds 10 entries, and pageIndex starts at 1.
    val pageSize = 10
    // isRun adds a state field with a fixed list of state codes; otherwise the body has no state
    // field.
    Api.get().post("passenger/order/inner/list", if (isRun) {
        mapOf(
            "pageIndex" to pageIndex,
            "pageSize" to pageSize,
            "month" to month,
            "state" to "7,20,21,22"
        ).toRequestBody()
    } else {
        mapOf(
            "pageIndex" to pageIndex, "pageSize" to pageSize, "month" to month
        ).toRequestBody()
    }).defaultScheduler().subscribe(response<OrderListBean>(isExposure = true, rh = this, next = {
        next(it)
    }, showNext = {
        next(OrderListBean())
    }))
}

/**
 * isFirm only chooses postFirm over post, and the path and body are identical in both branches.
 * The subscribers are built by hand, so next gets t?.data on success (which may be null) and null
 * after an error.
 */
fun RequestHelper.getFirmMoney(isFirm: Boolean = false, next: (BalanceBean?) -> Unit) {
    if (isFirm) Api.get().postFirm(
        "passenger/wallet/balance/get", mapOf(
            "role" to "enterprise"
        ).toRequestBody()
    ).defaultScheduler().subscribe(object : RespSubscriber<BalanceBean>(this, true) {
        // Errors are always exposed here, whatever the caller.
        override fun showToast(): Boolean = true

        override fun onSuccess(t: Resp<BalanceBean>?, msg: String?) {
            next(t?.data)
        }

        override fun onError(code: Int, msg: String) {
            // super.onError runs first, so the base error handling comes before the caller's null
            // callback.
            super.onError(code, msg)
            Log.e("utils", "code = $code , msg = $msg ")
            next(null)
        }
    }) else Api.get().post(
        "passenger/wallet/balance/get", mapOf(
            "role" to "enterprise"
        ).toRequestBody()
    ).defaultScheduler().subscribe(object : RespSubscriber<BalanceBean>(this, true) {
        override fun showToast(): Boolean = true

        override fun onSuccess(t: Resp<BalanceBean>?, msg: String?) {
            next(t?.data)
        }

        override fun onError(code: Int, msg: String) {
            super.onError(code, msg)
            Log.e("utils", "code = $code , msg = $msg ")
            next(null)
        }
    })
}

fun RequestHelper.getFirmBalanceDetail(time: String? = "", next: (FirmBalanceDetailBean) -> Unit) {
    // With no month given, the current month is formatted as a six-digit yyyyMM string, using the
    // default time zone and locale.
    val mTime = if (time.isNullOrEmpty()) {
        SimpleDateFormat("yyyyMM").format(Calendar.getInstance().time)
            ?.toString()
    } else {
        time
    }
    // Only page 1 with a page size of 500 is requested, so entries beyond 500 in a month are never
    // fetched.
    Api.get().postFirm(
        "passenger/wallet/balance/detail", mapOf(
            "month" to mTime.toString(), "pageIndex" to "1", "pageSize" to "500"
        ).toRequestBody()
    ).defaultScheduler().subscribe(response<FirmBalanceDetailBean>(isExposure = true, rh = this, next = {
        next(it)
    }, showNext = {
        next(FirmBalanceDetailBean())
    }))
}

/**
 * Personal counterpart of getFirmBalanceDetail: it uses the same month default and paging, but
 * sends through post to the personal path.
 */
fun RequestHelper.getMyBalanceDetail(time: String? = "", next: (FirmBalanceDetailBean) -> Unit) {
    val mTime = if (time.isNullOrEmpty()) {
        SimpleDateFormat("yyyyMM").format(Calendar.getInstance().time)
            ?.toString()
    } else {
        time
    }
    Api.get().post(
        "passenger/wallet/personal/balance/detail", mapOf(
            "month" to mTime.toString(), "pageIndex" to "1", "pageSize" to "500"
        ).toRequestBody()
    ).defaultScheduler().subscribe(response<FirmBalanceDetailBean>(isExposure = true, rh = this, next = {
        next(it)
    }, showNext = {
        next(FirmBalanceDetailBean())
    }))
}

/**
 * isExposure is false, so a payment failure is not toasted. The caller gets false with an empty
 * PayResultBean and has to inform the user itself.
 */
fun RequestHelper.getPayInfo(payType: String, orderId: String, next: (Boolean, PayResultBean) -> Unit) {
    Api.get().post(
        "passenger/order/inner/pay", mapOf(
            "orderId" to orderId, "payType" to payType
        ).toRequestBody()
    ).defaultScheduler().subscribe(response<PayResultBean>(isExposure = false, rh = this, next = {
        next(true, it)
    }, showNext = {
        next(false, PayResultBean())
    }))
}

fun RequestHelper.getInterCityOpen(next: (List<CityBean>) -> Unit) {
    Api.get().post("passenger/order/inter/city/list", mapOf()).defaultScheduler().subscribe(response<List<CityBean>>(isExposure = true, rh = this, next = {
        next(it)
    }, showNext = {
        next(listOf())
    }))
}

fun RequestHelper.getInterEndCity(depCityCode: String?,depAreaCode: String?,next: (List<CityBean>) -> Unit) {
    // toInt runs while the map is built, so a non-numeric code throws NumberFormatException on the
    // calling thread before any request is made. A null code is sent as a null value.
    Api.get().post("passenger/order/inter/arrive/city/list", mapOf(
        "depCityCode" to depCityCode?.toInt(),
        "depAreaCode" to depAreaCode?.toInt()
    ).toRequestBody()).defaultScheduler().subscribe(response<List<CityBean>>(isExposure = true, rh = this, next = {
        next(it)
    }, showNext = {
        next(listOf())
    }))
}

/**
 * A failure yields false with a blank InterOrderInfoBean rather than null.
 */
fun RequestHelper.getInterOrderInfo(orderId: String, next: (Boolean, InterOrderInfoBean) -> Unit) {
    Api.get().post("passenger/order/inter/order/info", mapOf(
        "orderId" to orderId
    ).toRequestBody()).defaultScheduler().subscribe(response<InterOrderInfoBean>(isExposure = true, rh = this, next = {
        next(true, it)
    }, showNext = {
        next(false, InterOrderInfoBean())
    }))
}


/**
 * A failure yields false with a blank InterOrderMoney rather than null.
 */
fun RequestHelper.getInterOrderFree(orderId: String, next: (Boolean, InterOrderMoney) -> Unit) {
    Api.get().post("passenger/order/inter/order/free/detail", mapOf(
        "orderId" to orderId
    ).toRequestBody()).defaultScheduler().subscribe(response<InterOrderMoney>(isExposure = true, rh = this, next = {
        next(true, it)
    }, showNext = {
        next(false, InterOrderMoney())
    }))
}

fun RequestHelper.getInterPayInfo(payType: String, orderId: String, next: (Boolean, PayResultBean) -> Unit) {
    // payType is converted to an Int here, whereas getPayInfo sends it as a string. A non-numeric
    // payType throws before the request is sent.
    Api.get().post("passenger/order/inter/pay", mapOf(
        "orderId" to orderId,
        "payType" to payType.toInt()
    ).toRequestBody()).defaultScheduler().subscribe(response<PayResultBean>(isExposure = true, rh = this, next = {
        next(true, it)
    }, showNext = {
        next(false, PayResultBean())
    }))
}

fun RequestHelper.getInterIsRunOrder(next: (IsOrderingBean) -> Unit) {
    // Uses the inter/isOrdering path, which differs from the inter/isOrder path used by
    // getIsRunOrder.
    Api.get().post("passenger/order/inter/isOrdering", mapOf()).defaultScheduler().subscribe(response<IsOrderingBean>(isExposure = true, rh = this, next = {
        next(it)
    }, showNext = {
        next(IsOrderingBean())
    }))
}

/**
 * Uses the same empty-id guard as getCancelFee, and asks whether cancelling an inter-city order
 * carries a charge.
 */
fun RequestHelper.getInterCancelFee(orderId: String? = "", next: (Boolean, InterIsChargeBean?) -> Unit) {
    if (orderId.isNullOrEmpty()) {
        next(false, null)
        return
    }
    Api.get().post("passenger/order/inter/cancel/isCharge", mapOf(
        "orderId" to orderId
    ).toRequestBody()).defaultScheduler().subscribe(response<InterIsChargeBean>(isExposure = true, rh = this, next = {
        next(true, it)
    }, showNext = {
        next(false, null)
    }))
}

fun RequestHelper.interCancelFee(orderId: String? = "", next: (Boolean, String?) -> Unit) {
    if (orderId.isNullOrEmpty()) {
        next(false, null)
        return
    }
    // The reason field is always the fixed text Android.
    Api.get().post("passenger/order/inter/cancel", mapOf(
        "orderId" to orderId,
        "reason" to "Android"
    ).toRequestBody()).defaultScheduler().subscribe(response<String>(isExposure = true, rh = this, next = {
        next(true, it)
    }, showNext = {
        next(false, null)
    }))
}

/**
 * pageSize is fixed at 10, the same as in getOrderList.
 */
fun RequestHelper.getInterOrderList(month: String?, pageIndex: Int = 1, next: (List<InterOrderInfoBean>) -> Unit) {
    Api.get().post("passenger/order/inter/getPassengerOrderPage", mapOf(
        "pageIndex" to pageIndex,
        "pageSize" to 10,
        "month" to month
    ).toRequestBody()).defaultScheduler().subscribe(response<List<InterOrderInfoBean>>(isExposure = true, rh = this, next = {
        next(it)
    }, showNext = {
        next(listOf())
    }))
}

fun RequestHelper.getSafetyMessage(next: (List<SafetyMessageBean>) -> Unit) {
    // MyApplication.cityCode is read at call time, so it must already hold the wanted city. The
    // station value is fixed.
    Api.get().post("passenger/message/customer/show", mapOf(
        "station" to "2",
        "cityCode" to MyApplication.cityCode
    ).toRequestBody()).defaultScheduler().subscribe(response<List<SafetyMessageBean>>(isExposure = false, rh = this, next = {
        next(it)
    }, showNext = {
        next(listOf())
    }))
}

/**
 * Subscriber for the requests above. isExposure decides whether a failure is shown to the user.
 * next gets the data of a successful response; a failure, or a success without data, runs
 * showNext instead, so a caller hears exactly once either way.
 */
inline fun <reified T> response(
    isExposure: Boolean = true,
    rh: RequestHelper,
    isShowDialog: Boolean = true,
    crossinline next: (T) -> Unit,
    crossinline showNext: () -> Unit = {}
): RespSubscriber<T> = object : RespSubscriber<T>(rh, isShowDialog) {
    override fun showToast(): Boolean = isExposure

    // super.onError runs before the log line and showNext, so the base class's own error handling
    // comes first.
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
        showNext()
    }

    // next and showNext are crossinline because they are called from inside this anonymous
    // subscriber. A success whose data is null reaches showNext without the base error handling or
    // the log line.
    override fun onSuccess(resp: Resp<T>?, msg: String?) {
        val data = resp?.data
        if (data != null) next(data) else showNext()
    }
}

/**
 * Sends the request and hands the data of a successful response to next, null included.
 * Failures only reach the helper (its toast and dialog).
 */
inline fun <reified T> Flowable<ResponseBody>.response(
    helper: RequestHelper,
    isShowDialog: Boolean = true,
    crossinline next: (T?) -> Unit
) {
    // The scheduler is applied here, so callers pass the bare request Flowable. Only onSuccess is
    // overridden.
    defaultScheduler().subscribe(object : RespSubscriber<T>(helper, isShowDialog) {
        override fun onSuccess(resp: Resp<T>?, msg: String?) {
            next(resp?.data)
        }
    })
}

/**
 * For answers without the Resp envelope (e.g. WeChat's OAuth endpoints): the whole body is read
 * as JSON and given to next as T; a String target gets the JSON text itself.
 */
inline fun <reified T> Flowable<ResponseBody>.responseData(
    helper: RequestHelper,
    isShowDialog: Boolean = true,
    crossinline next: (T?) -> Unit
) {
    // The body is first read as a JsonElement and only then converted, so one subscriber type
    // serves any T.
    defaultScheduler().subscribe(object : RespSubscriberData<JsonElement>(helper, isShowDialog) {
        override fun onSuccess(body: JsonElement?, msg: String?) {
            // This checks for exactly String. For any JSON primitive, asString gives its text
            // without quotes, so a string abc comes back as abc and a number 12 as 12. Objects and
            // arrays come back as their JSON text, and a null body comes back as null.
            if (T::class == String::class) {
                next((if (body is JsonPrimitive) body.asString else body?.toString()) as T?)
            } else {
                // The anonymous TypeToken subclass captures the full reified type, so generic
                // targets such as a List of beans keep their element type. Gson returns null for a
                // null element, and a new Gson is built for each answer.
                next(Gson().fromJson<T>(body, object : TypeToken<T>() {}.type))
            }
        }
    })
}
