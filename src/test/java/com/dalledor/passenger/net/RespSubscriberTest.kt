/*
 * Drives one request path end to end. request() posts station 2 to showCustomer through Api on the
 * default scheduler, and its RespSubscriber copies the reply data into success, or the code and
 * message into error. Each test first swaps in a Backend handler or a network config. It then
 * calls request(), waits until one field is set, and checks that field along with what Backend
 * recorded of the call.
 */
package com.dalledor.passenger.net

import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.defaultScheduler
import com.dalledor.passenger.AppTest
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.AdvertisingBean
import com.dalledor.passenger.models.NetworkConfigBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.ui.login.DebugSettingActivity
import com.dalledor.passenger.ui.login.LoginActivity
import com.dalledor.passenger.utils.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import standin.backend.Backend

/** The network layer as the app joins it: RRetrofit, its interceptors and RespSubscriber, against the backend stand-in. */
class RespSubscriberTest : AppTest() {
    /**
     * Filled by onSuccess with the response data; tests poll it with waitFor because the reply
     * arrives asynchronously.
     */
    private var success: AdvertisingBean? = null
    /**
     * Code and message from onError, kept as a pair so one assertEquals checks both.
     */
    private var error: Pair<Int, String>? = null

    private fun request() {
        Api.get().post("passenger/passenger/showCustomer", toRequestBody(mapOf("station" to 2)))
            .defaultScheduler()
            .subscribe(object : RespSubscriber<AdvertisingBean>(object : RequestHelper {}, false) {
                override fun onSuccess(response: Resp<AdvertisingBean>, msg: String) { success = response.data }
                override fun onError(code: Int, msg: String) { error = code to msg }
            })
    }

    @Test
    fun successReachesOnSuccess() {
        request()
        waitFor { success != null }
        assertEquals(3L, success!!.timeDuration)
        // Checks the request side too: Backend parsed the JSON body and saw station as the number
        // 2.
        assertEquals(2, call("passenger/passenger/showCustomer").params["station"].asInt)
    }

    @Test
    fun serverErrorCodeReachesOnErrorWithItsMessage() {
        Backend.handlers["passenger/passenger/showCustomer"] = { Backend.error(1002, "no advert") }
        request()
        waitFor { error != null }
        assertEquals(1002 to "no advert", error)
    }

    @Test
    fun brokenJsonGivesTheParseError() {
        Backend.handlers["passenger/passenger/showCustomer"] = { "{\"code\":0,\"data\":" }
        request()
        waitFor { error != null }
        // Unparseable JSON reaches onError as code -1, and the message itself carries the "-1: "
        // prefix.
        assertEquals(-1 to "-1: 数据解析出错！", error)
    }

    @Test
    fun code3004LogsTheUserOut() {
        val screen = start(DebugSettingActivity::class.java)
        Backend.handlers["passenger/passenger/showCustomer"] = { Backend.error(3004, "signed in elsewhere") }
        request()
        // The logout request is the cue that the 3004 handling has run, so the screen checks that
        // follow can rely on it.
        waitFor { Backend.calls.any { it.path == "driver/driver/logout" } }
        val next = started(screen)!!
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertEquals(1, next.getIntExtra("logout", 0))
        assertTrue(screen.isFinishing)
        assertEquals("signed in elsewhere", latestToast())
    }

    @Test
    fun bodySurvivesEncryptionWhenTheConfigTurnsItOn() {
        MyApplication.instance!!.networkConfigBean = NetworkConfigBean(enableEncrypt = 1)
        request()
        waitFor { success != null }
        val sent = call("passenger/passenger/showCustomer")
        assertEquals("true", sent.headers["encrypt"])
        // With encryption on, the field name must not appear in the raw body. Backend still reads
        // station as 2, and the reply still arrives as success.
        assertFalse(sent.raw.contains("station"))
        assertEquals(2, sent.params["station"].asInt)
        assertEquals(3L, success!!.timeDuration)
    }
}
