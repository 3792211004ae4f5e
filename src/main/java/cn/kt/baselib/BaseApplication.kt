/*
 * Sets up shared library services at startup. When a subclass opts in, it also installs a crash
 * handler that appends a plain-text report to a daily log file under external storage and then
 * passes the crash on. onCreate initializes BaseLib and MMKV. If shouldWriteLog returns true, it
 * fills infos once with version and Build details, saves the previous default handler and wraps
 * it. handleException turns a throwable into a report made of the infos lines, a timestamp and the
 * stack traces, and writes it on the IO scheduler.
 */
package cn.kt.baselib

import android.app.Application
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import cn.kt.baselib.utils.ioScheduler
import cn.kt.baselib.utils.toDefaultTime
import cn.kt.baselib.utils.toTime
import com.tencent.mmkv.MMKV
import io.reactivex.Flowable
import java.io.File
import java.io.FileWriter
import java.io.PrintWriter
import java.io.StringWriter

abstract class BaseApplication : Application() {

    /**
     * Device and version details as key/value pairs, filled by collectDeviceInfo before the
     * handler is installed and copied as "key=value" lines at the top of every report.
     */
    private val infos = HashMap<String, String>()
    /**
     * The handler in place before ours, kept so the crash still reaches it after logging.
     */
    private var mDefaultHandler: Thread.UncaughtExceptionHandler? = null
    var sysTime: Long = 0L

    override fun onCreate() {
        super.onCreate()
        BaseLib.init(this)
        MMKV.initialize(this)
        if (shouldWriteLog()) {
            collectDeviceInfo()
            // Read before replacing; reading afterwards would return our own handler, and it would
            // call itself.
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler { t, e ->
                handleException(e)
                // The log is written on the IO scheduler and waited for, so it is on disk before the
                // previous handler ends the process.
                mDefaultHandler?.uncaughtException(t, e)
            }
        }
    }

    /**
     * Returns false here, so no crash handler is installed unless a subclass overrides this.
     */
    protected open fun shouldWriteLog() : Boolean {
        return false
    }

    fun handleException(ex: Throwable?) {
        // A null throwable writes nothing.
        ex ?: return
        ex.let { e ->
            Flowable.just(e)
                .ioScheduler()
                .map { ex ->
                    val sb = StringBuffer()
                    for (entry in infos.entries) {
                        val key = entry.key
                        val value = entry.value
                        sb.append("$key=$value\n")
                    }
                    val writer = StringWriter()
                    val printWriter = PrintWriter(writer)
                    ex.printStackTrace(printWriter)
                    // Walks the cause chain until getCause returns null, printing each cause's
                    // trace after the top one.
                    var cause: Throwable? = ex.cause
                    while (cause != null) {
                        cause.printStackTrace(printWriter)
                        cause = cause.cause
                    }
                    printWriter.close()
                    val result = writer.toString()
                    val time = System.currentTimeMillis()
                    sb.append("${toDefaultTime(time)} : $result")
                    try {
                        val timestamp = time
                        // Only the date goes into the name, so every crash on the same day lands
                        // in the same file, named like log-yyyy-MM-dd.log.
                        val time = toTime(timestamp, "yyyy-MM-dd")
                        val fileName = "log-${time}.log"
                        if (Environment.getExternalStorageDirectory() != null) {
                            // Builds the path <external storage>/<packageName>/Log/.
                            val path =
                                "${Environment.getExternalStorageDirectory().absolutePath}/$packageName/Log/"
                            val dir = File(path)
                            if (!dir.exists()) {
                                dir.mkdirs()
                            }
                            // Append mode keeps earlier reports in the day's file, and each report
                            // ends with CRLF.
                            FileWriter("$path$fileName", true).use { fos ->
                                fos.write(sb.toString())
                                fos.write("\r\n")
                            }
                        }
                    } catch (e: Exception) {
                    }

                }
                .blockingSubscribe { }
        }
    }

    private fun collectDeviceInfo() {
        try {
            val pi = packageManager.getPackageInfo(
                packageName,
                PackageManager.GET_ACTIVITIES
            )
            if (pi != null) {
                // A missing versionName is stored as the text "null".
                val versionName = if (pi.versionName == null) "null" else pi.versionName
                val versionCode = pi.versionCode.toString()
                infos["versionName"] = versionName
                infos["versionCode"] = versionCode
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        // Reads each static field of android.os.Build by reflection; field[null] works because
        // they are static, and a field that fails is skipped while the rest are still recorded.
        val fields = Build::class.java.declaredFields
        for (field in fields) {
            try {
                field.isAccessible = true
                infos[field.name] = field[null].toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

}
