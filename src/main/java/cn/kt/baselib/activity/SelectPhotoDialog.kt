/*
 * Bottom sheet styled activity that gets one picture, from the camera or the gallery, copies it
 * into BaseLib.PICDIR and returns the file path as the PATH extra with RESULT_OK. Cancelling, a
 * refused camera permission or a failed copy finish without a result.
 */
package cn.kt.baselib.activity

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import cn.kt.baselib.BaseLib
import cn.kt.baselib.R
import com.tbruyelle.rxpermissions2.RxPermissions
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class SelectPhotoDialog : BaseActivity() {

    companion object {
        /**返回的图片文件路径*/
        const val PATH = "path"
        private const val REQUEST_CAMERA = 101
        private const val REQUEST_ALBUM = 102
    }

    /**拍照时相机写入的地址*/
    private var cameraUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cameraUri = savedInstanceState?.getParcelable("camera_uri")
        setContentView(R.layout.dialog_select_photo)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window.setGravity(Gravity.BOTTOM)
        findViewById<TextView>(R.id.select_photo_camera).setOnClickListener { takePhoto() }
        findViewById<TextView>(R.id.select_photo_album).setOnClickListener { pickPhoto() }
        findViewById<TextView>(R.id.select_photo_cancel).setOnClickListener { finish() }
    }

    private fun takePhoto() {
        RxPermissions(this)
            .request(Manifest.permission.CAMERA)
            .subscribe { granted ->
                if (granted) {
                    val values = ContentValues(1)
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, "${System.currentTimeMillis()}.jpg")
                    cameraUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    startActivityForResult(intent, REQUEST_CAMERA)
                } else {
                    Toast.makeText(this, "没有访问设备相机权限", Toast.LENGTH_SHORT).show()
                }
            }
    }

    private fun pickPhoto() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "image/*"
        startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_ALBUM)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("camera_uri", cameraUri)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) cameraUri?.let { contentResolver.delete(it, null, null) }
            return
        }
        val uri = when (requestCode) {
            REQUEST_CAMERA -> data?.data ?: cameraUri
            REQUEST_ALBUM -> data?.data
            else -> null
        } ?: return
        val path = copyToFile(uri)
        if (path == null) {
            Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show()
            return
        }
        setResult(RESULT_OK, Intent().putExtra(PATH, path))
        finish()
    }

    /**把图片复制到 BaseLib.PICDIR，返回文件路径*/
    private fun copyToFile(uri: Uri): String? {
        BaseLib.initFilePath()
        val file = File(BaseLib.PICDIR, "${System.currentTimeMillis()}.jpg")
        return try {
            val input = contentResolver.openInputStream(uri) ?: return null
            input.use { inStream -> FileOutputStream(file).use { inStream.copyTo(it) } }
            file.absolutePath
        } catch (e: IOException) {
            e.printStackTrace()
            null
        } catch (e: SecurityException) {
            e.printStackTrace()
            null
        }
    }
}
