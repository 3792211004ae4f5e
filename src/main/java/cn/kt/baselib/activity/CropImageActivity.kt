/*
 * Shows the picture at the "uri" extra (a file path) and, on confirm, saves a cropped copy into
 * BaseLib.PICDIR: mode 1 keeps the centred square (for avatars), any other mode keeps the whole
 * picture. The saved file's path is returned as the "data" extra with RESULT_OK; cancelling or an
 * unreadable picture finish without a result.
 */
package cn.kt.baselib.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.content.Intent
import cn.kt.baselib.BaseLib
import cn.kt.baselib.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class CropImageActivity : BaseActivity() {

    companion object {
        /**最长边的像素上限，超过时按 2 的倍数缩小读取*/
        private const val MAX_SIZE = 1080
    }

    private var bitmap: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_crop_image)
        bitmap = decode(intent.getStringExtra("uri"))
        if (bitmap == null) {
            Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        findViewById<ImageView>(R.id.crop_image).setImageBitmap(bitmap)
        findViewById<TextView>(R.id.crop_cancel).setOnClickListener { finish() }
        findViewById<TextView>(R.id.crop_ok).setOnClickListener { crop() }
    }

    private fun decode(path: String?): Bitmap? {
        if (path.isNullOrEmpty() || !File(path).exists()) return null
        val bounds = BitmapFactory.Options()
        bounds.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, bounds)
        var sample = 1
        while (bounds.outWidth / sample > MAX_SIZE || bounds.outHeight / sample > MAX_SIZE) sample *= 2
        val options = BitmapFactory.Options()
        options.inSampleSize = sample
        return BitmapFactory.decodeFile(path, options)
    }

    private fun crop() {
        val source = bitmap ?: return
        val result = if (intent.getIntExtra("mode", 0) == 1) {
            val size = minOf(source.width, source.height)
            Bitmap.createBitmap(source, (source.width - size) / 2, (source.height - size) / 2, size, size)
        } else source
        BaseLib.initFilePath()
        val file = File(BaseLib.PICDIR, "crop_${System.currentTimeMillis()}.jpg")
        try {
            FileOutputStream(file).use { result.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        } catch (e: IOException) {
            e.printStackTrace()
            Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show()
            return
        }
        setResult(RESULT_OK, Intent().putExtra("data", file.absolutePath))
        finish()
    }
}
