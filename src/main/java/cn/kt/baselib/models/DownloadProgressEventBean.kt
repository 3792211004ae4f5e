/*
 * Download event holding a type code, a progress value and an optional file; toString shows the
 * file's absolute path.
 */
package cn.kt.baselib.models

import java.io.File

class DownloadProgressEventBean(var type: Int, var progress: Double, var file: File? = null) {

    override fun toString(): String {
        return "DownloadProgressEventBean(type=$type, progress=$progress, file=${file?.absolutePath})"
    }
}
