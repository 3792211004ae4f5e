/*
 * Checks the server address screen. A blank address is refused and nothing is saved; a saved
 * address is the one Api uses for its next request.
 */
package com.dalledor.passenger.ui.login

import android.widget.EditText
import android.widget.TextView
import com.dalledor.passenger.AppTest
import com.dalledor.passenger.R
import com.dalledor.passenger.net.Api
import com.tencent.mmkv.MMKV
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import standin.backend.Backend

/** Point the app at a server. */
class DebugSettingActivityTest : AppTest() {

    @Test
    fun emptyAddressIsRefused() {
        val activity = start(DebugSettingActivity::class.java)
        // The key is cleared after the screen has started, so the empty read below shows that the
        // blank input saved nothing.
        MMKV.defaultMMKV().removeValueForKey("config")
        activity.findViewById<EditText>(R.id.et_content).setText("   ")
        activity.findViewById<TextView>(R.id.tv_save).performClick()
        assertEquals("接口地址不能为空", latestToast())
        assertEquals("", MMKV.defaultMMKV().getString("config", ""))
    }

    @Test
    fun savedAddressIsUsedByTheNextRequest() {
        // With the first server stopped, the request below can only be recorded if it goes to the
        // new address.
        Backend.stop() // the address the app had no longer answers
        val other = Backend.start()
        val activity = start(DebugSettingActivity::class.java)
        activity.findViewById<EditText>(R.id.et_content).setText(" $other ")
        activity.findViewById<TextView>(R.id.tv_save).performClick()
        assertTrue(MMKV.defaultMMKV().getString("config", "")!!.contains(other))
        // blockingFirst waits for the answer from the io thread, so the call is recorded before
        // the last-call check.
        Api.get().post("passenger/common/appConfig", mapOf<String, Any>()).subscribeOn(Schedulers.io()).blockingFirst()
        assertEquals("passenger/common/appConfig", Backend.calls.last().path)
    }
}
