/*
 * Edits the profile screen reached from the home screen's mine menu. Each change is checked both
 * on screen and in the backend's user record for the phone. Sex is chosen in a dialog fragment,
 * and the birthday in a date picker dialog found by its 确定 button. The photo goes through the
 * picker and then the crop screen, and each result is passed back by hand to the screen that
 * started it, in that order.
 */
package com.dalledor.passenger.ui.mine.user

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.kt.baselib.activity.CropImageActivity
import cn.kt.baselib.activity.SelectPhotoDialog
import com.dalledor.passenger.AppTest
import com.dalledor.passenger.R
import com.dalledor.passenger.utils.Const
import com.tencent.mmkv.MMKV
import java.awt.image.BufferedImage
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.backend.AccountPaths

/** My profile — photo, sex, birthday. */
class UserInfoActivityTest : AppTest() {
    private val phone = "13800000003"

    private fun profile(): UserInfoActivity {
        loggedIn(phone)
        val home = openHome()
        while (started(home) != null) Unit
        home.findViewById<View>(R.id.mine_usere).performClick()
        waitFor { shadowOf(home).peekNextStartedActivity() != null }
        val screen = follow(home) as UserInfoActivity
        // The name row fills once the profile has loaded, so the tests start only then.
        waitFor { screen.findViewById<TextView>(R.id.ac_user_name).text.isNotEmpty() }
        return screen
    }

    /**
     * Depth-first search for a TextView whose text equals the given string; it gives null when
     * none matches.
     */
    private fun ViewGroup.button(text: String): View? = (0 until childCount).map { getChildAt(it) }
        .firstNotNullOfOrNull { if (it is TextView && it.text == text) it else (it as? ViewGroup)?.button(text) }

    @Test
    fun sexAndBirthdayAreSavedAndShownAgain() {
        val screen = profile()
        // The default name ends with the phone's last four digits: 13800000003 gives 乘客0003.
        assertEquals("乘客0003", screen.findViewById<TextView>(R.id.ac_user_name).text.toString())
        val sex = screen.findViewById<TextView>(R.id.ac_user_sex)
        assertEquals("请选择您的性别", sex.text.toString())
        sex.performClick()
        waitFor { screen.supportFragmentManager.findFragmentByTag("sex")?.view != null }
        screen.supportFragmentManager.findFragmentByTag("sex")!!.requireView().findViewById<View>(R.id.dialog_sex_woman).performClick()
        waitFor { sex.text.toString() == "女" }
        // The choice of 女 is stored as gender 2.
        assertEquals("2", AccountPaths.users[phone]!!["gender"])

        // the date picker opens on the day 30 years ago; confirming saves it
        screen.findViewById<View>(R.id.ac_user_birthday).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog().window!!.decorView as ViewGroup).button("确定")!!.performClick()
        // Today minus 30 years as yyyy-MM-dd, the day the picker is expected to open on.
        val day = SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().apply { add(Calendar.YEAR, -30) }.time)
        waitFor { screen.findViewById<TextView>(R.id.ac_user_birthday).text.toString() == day }
        // The birthday is saved as a string of epoch milliseconds for the start of that day in the
        // default time zone.
        assertEquals(SimpleDateFormat("yyyy-MM-dd").parse(day)!!.time.toString(), AccountPaths.users[phone]!!["birthday"])
    }

    @Test
    fun photoIsPickedCroppedUploadedAndSaved() {
        val screen = profile()
        screen.findViewById<View>(R.id.ac_user_head).performClick()
        waitFor { shadowOf(screen).peekNextStartedActivity() != null }
        // Kept so the picker's result can be delivered against it.
        val pickIntent = shadowOf(screen).peekNextStartedActivity()
        val picker = follow(screen) as SelectPhotoDialog
        picker.findViewById<View>(R.id.select_photo_album).performClick()
        // the gallery hands back a picture
        val image = File(picker.cacheDir, "gallery.png")
        // A real 40 × 30 PNG is written with the JVM's ImageIO, so the screen has a file to crop
        // and upload.
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", image)
        // Answers the picker's gallery request with a file Uri; the picker then finishes with its
        // own result.
        shadowOf(picker).receiveResult(shadowOf(picker).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        assertTrue(picker.isFinishing)
        shadowOf(screen).receiveResult(pickIntent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)

        val cropIntent = shadowOf(screen).peekNextStartedActivity()
        // Cropping is started with mode 1.
        assertEquals(1, cropIntent.getIntExtra("mode", 0))
        val crop = follow(screen) as CropImageActivity
        crop.findViewById<View>(R.id.crop_ok).performClick()
        assertTrue(crop.isFinishing)
        shadowOf(screen).receiveResult(cropIntent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)

        waitFor { MMKV.defaultMMKV().getString(Const.avatar, "")!!.isNotEmpty() }
        // The crop result carries the cropped file's path under "data"; the stored avatar URL must
        // end with that file's name under /files/avatar/.
        val name = File(shadowOf(crop).resultIntent.getStringExtra("data")!!).name
        assertTrue(MMKV.defaultMMKV().getString(Const.avatar, "")!!.endsWith("/files/avatar/$name"))
        assertEquals(MMKV.defaultMMKV().getString(Const.avatar, ""), AccountPaths.users[phone]!!["avatar"])
    }
}
