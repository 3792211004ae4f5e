/*
 * Checks that WebViewActivity loads the URL from its "url" extra and answers a page's file-chooser
 * request through SelectPhotoTPDialig. Picking the album starts an activity for result, and the
 * image it returns reaches the page's callback. Cancelling hands the callback null. The local ask
 * helper runs one chooser round: it fires onShowFileChooser, taps the given option in the dialog
 * tagged "PhotoOrTP", and waits for that dialog to go away.
 */
package cn.kt.baselib.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.TextView
import cn.kt.baselib.R
import cn.kt.baselib.dialog.SelectPhotoTPDialig
import com.dalledor.passenger.AppTest
import com.dalledor.passenger.application.MyApplication
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** A web page that asks for a file gets the picked image, or nothing when the choice is cancelled. */
class WebViewActivityTest : AppTest() {

    @Test
    fun fileChooserAnswersThePage() {
        val web = start(WebViewActivity::class.java,
            Intent(MyApplication.instance, WebViewActivity::class.java).putExtra("url", "${baseUrl}sys/top/noticeDetail?typeId=23"))
        val view = web.findViewById<WebView>(R.id.webView)
        assertEquals("${baseUrl}sys/top/noticeDetail?typeId=23", shadowOf(view).lastLoadedUrl)
        // Each value the callback receives is kept in order, so index 0 is the album pick and
        // index 1 is the cancel.
        val answers = mutableListOf<Array<Uri>?>()
        fun ask(choice: Int) {
            shadowOf(view).webChromeClient.onShowFileChooser(view, ValueCallback { answers.add(it) }, null)
            waitFor { web.supportFragmentManager.findFragmentByTag("PhotoOrTP") is SelectPhotoTPDialig }
            val dialog = web.supportFragmentManager.findFragmentByTag("PhotoOrTP") as SelectPhotoTPDialig
            dialog.requireView().findViewById<TextView>(choice).performClick()
            // Waiting for the dialog to close before returning means the next round looks up a
            // freshly shown dialog.
            waitFor { web.supportFragmentManager.findFragmentByTag("PhotoOrTP") == null }
        }
        ask(R.id.select_photo_album)
        val gallery = shadowOf(web).nextStartedActivityForResult
        assertEquals(18, gallery.requestCode)
        val image = Uri.parse("content://media/external/images/1")
        shadowOf(web).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(image))
        // single() also fails if the callback ran more than once for the album pick.
        assertArrayEquals(arrayOf(image), answers.single())
        ask(R.id.select_photo_cancel)
        assertNull(answers[1])
    }
}
