/*
 * Keeps process-wide settings in a companion object. init stores the application context, chooses
 * the picture cache directory, then starts Fresco with downsampling enabled. initFilePath reads
 * context, so init must run first; BaseApplication calls it at the start of onCreate.
 */
package cn.kt.baselib

import android.content.Context
import android.os.Environment
import android.text.TextUtils
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import java.io.File

class BaseLib {
    companion object {
        var context: Context? = null
        var SP_NAME: String? = null
        var DEBUG: Boolean = false
        var PICDIR: String? = null

        fun init(context: Context) {
            // Keeps the application context rather than the given one, so the static field doesn't
            // hold an Activity alive.
            Companion.context = context.applicationContext
            initFilePath()
            Fresco.initialize(
                Companion.context, ImagePipelineConfig.newBuilder(context)
                    //在内存紧张时采取的措施
                    .setDownsampleEnabled(true)
                    .build()
            )
        }

        fun initFilePath() {
            // A PICDIR already set, for example before init, is kept; only the directory check
            // below runs.
            if (TextUtils.isEmpty(PICDIR)) {
                // With no external cache dir, falls back to <external
                // storage>/path/<packageName>/cache/; otherwise it uses <externalCacheDir>/path/.
                if (context?.externalCacheDir == null) {
                    PICDIR = StringBuilder().also {
                        it.append(
                            Environment.getExternalStorageDirectory().absolutePath
                        )
                        it.append("/path/")
                        it.append(context?.packageName)
                        it.append("/cache/")
                    }.toString()
                } else {
                    PICDIR = StringBuilder().also {
                        it.append(context?.externalCacheDir!!.absolutePath)
                        it.append("/path/")
                    }.toString()
                }
            }
            val file = File(PICDIR)
            // Creates the directory and any missing parents on first use.
            if (!file.exists()) {
                file.mkdirs()
            }
        }
    }

}
