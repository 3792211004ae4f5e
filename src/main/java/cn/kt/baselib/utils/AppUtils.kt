/*
 * Helpers for an object's simple class name, the app's version name (empty when missing) and a
 * file's extension after the last dot: "a.tar.gz" gives "gz", "README" gives "".
 */
package cn.kt.baselib.utils

import android.content.Context
import android.content.pm.PackageManager
import java.io.File

/**
 * 类名，用作标记
 */
fun Any.getClassName(): String = javaClass.simpleName

/**
 * The JVM name differs because both getClassName functions would compile to a static
 * getClassName(Object).
 */
@JvmName("getClassNameOf")
fun getClassName(obj: Any): String = obj.getClassName()

/**
 * 当前版本名，取不到时为空字符串
 */
fun Context.getVersionName(): String {
    return try {
        packageManager.getPackageInfo(packageName, 0).versionName ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
        ""
    }
}

/**
 * 文件后缀（不含点），没有后缀时为空字符串
 */
fun File.suffix(): String {
    val index = name.lastIndexOf('.')
    return if (index == -1) "" else name.substring(index + 1)
}
