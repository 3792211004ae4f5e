/*
 * Shows either HTML markup or a web address passed in the launching intent inside a WebView, and
 * replaces the title with the current page's title. When a page asks for a file, the chrome client
 * stores the page's callback and opens a bottom dialog. The dialog starts the camera (request 19)
 * or the gallery (request 18), and onActivityResult hands the chosen Uri back to whichever
 * callback is pending, then clears it. Links that are not http or ftp go through openApp, which
 * hands them to the dialer or to another installed app.
 */
package cn.kt.baselib.activity

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.Toast
import cn.kt.baselib.BaseLib
import cn.kt.baselib.R
import cn.kt.baselib.dialog.SelectPhotoTPDialig
import cn.kt.baselib.utils.log
import com.tbruyelle.rxpermissions2.RxPermissions
import java.io.File

/**
 * 加载html 代码或网络地址
 */
class WebViewActivity : TitleActivity() {

    /**
     * Pending array-form callback set by onShowFileChooser; every delivery or cancel sets it back
     * to null, so a later result never reaches an old request.
     */
    var mFilePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Pending single-Uri callback set by openFileChooser, kept apart so onActivityResult can
     * answer it in its own form.
     */
    var mValueCallback: ValueCallback<Uri>? = null
    /**
     * File the camera is told to write to; read back for request 19 when the result intent carries
     * no data.
     */
    var tempFile: File? = null
    /**
     * Lazy lookup, so it must not be touched before setContentView runs in onCreate.
     */
    private val webView by lazy {
        findViewById<WebView>(R.id.webView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = View.inflate(this, R.layout.activity_web_view, null)
        // The view is inflated with no parent, so it has no layout params; -1 is MATCH_PARENT in
        // both directions.
        view?.layoutParams= LinearLayout.LayoutParams(-1,-1)
        setContentView(view)
        // Only a first title; onReceivedTitle replaces it with the loaded page's title.
        setTitle(intent.getStringExtra("title"))

        initView()
    }

    /**
     * 请求类型，1、html 代码， 其他，网络地址
     */
    private  fun initView(){
        val setting=webView.settings
        //设置为与JavaScript建立连接
        setting.javaScriptEnabled = true
        setting.allowFileAccess = false
        setting.javaScriptCanOpenWindowsAutomatically = true
        setting.defaultTextEncodingName="utf-8"

        setting.domStorageEnabled = true
        setting.allowContentAccess = true
        setting.cacheMode=WebSettings.LOAD_NO_CACHE
        if (Build.VERSION.SDK_INT >= 21) {
            // Lets an https page load passive http resources such as images from API 21 onward.
            setting.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        webView.webChromeClient=object : WebChromeClient(){
            override fun onReceivedTitle(view: WebView, title: String?) {
                super.onReceivedTitle(view, title)
                // Takes the title from the current history entry rather than the passed title, the
                // same path used after goBack.
                getWebTitle()
            }
            /** 5.0以上开启的回调 **/
            override fun onShowFileChooser(mWebView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
                //设置回调
                mFilePathCallback = filePathCallback
                //监听回调
                showPhotoOrTPDialog()
                // Returning true means the result will be delivered later through the stored
                // callback.
                return true
            }

            /**
             * Android 4.0 的回调      该方法隐藏
             * @param valueCallback
             * @param acceptType
             * @param capture
             */
            override fun openFileChooser(valueCallback: ValueCallback<Uri>?, acceptType: String?, capture: String?) {
                // Stores the callback and opens the same dialog that the array form uses.
                mValueCallback = valueCallback
                //监听回调
                showPhotoOrTPDialog()
            }
        }


        webView.webViewClient=object : WebViewClient(){
            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                // Runs after every finished page so images are resized each time.
                imgReset()
            }


            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                // True means openApp dealt with the link and the WebView does not load it; false
                // lets the WebView load it.
                return openApp(url)
            }
        }
        // With type 1 the "url" extra holds HTML markup, e.g. "<p>hi</p>", loaded through
        // loadDataWithBaseURL; any other value treats it as an address. A missing extra loads nothing.
        val type=intent.getIntExtra("type",0)
        val url=intent.getStringExtra("url")
        log("url == $url")
        if (type==1){
            url?.let { webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null) }
        }else{
            url?.let {  webView.loadUrl(url) }
        }
        tv_left.setOnClickListener { finish() }
    }

    /**
     * Steps back through page history first and only closes the activity once there is none left.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()){
            webView.goBack()
        }else{
            finish()
        }
    }

    /**
     * 回调机制
     *
     *
     * @param requestCode 请求编号
     * @param resultCode  结果编号
     * @param data        intent类
     */

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 18 is the gallery request started from the dialog.
        if (requestCode == 18) {
            /**图库**/
            if (mFilePathCallback != null || mValueCallback != null) {
                var results: Array<Uri?>? = null
                /** 这里规定  resultCode==RESULT_OK 正常选择本地文件  **/
                when {
                    // Only a cancelled pick with no intent gives an empty array, and the array
                    // callback then receives null; any other case gives one slot holding
                    // data?.data, which may be null.
                    data == null && resultCode != RESULT_OK -> results = arrayOfNulls(0)
                    else -> {
                        results = arrayOfNulls(1)
                        results[0] = data?.data
                    }
                }

                // The cast drops the nullable element type that arrayOfNulls gives.
                @Suppress("UNCHECKED_CAST")
                mFilePathCallback?.onReceiveValue(if (results.isEmpty()) null else results as Array<Uri>)
                /** 5.0以下手机回传 **/
                var uri: Uri? = null
                // The single-Uri form gets a value only on RESULT_OK with an intent; otherwise it
                // receives null.
                if (data != null && resultCode == RESULT_OK) {
                    uri = data.data
                }
                mValueCallback?.onReceiveValue(uri)
                // Both are cleared together so the next chooser request starts with no leftover
                // callback.
                mValueCallback = null
                mFilePathCallback = null
            }
        }else if (requestCode == 19){
            //拍照
            var uri: Uri? = null
            // Camera apps that write to EXTRA_OUTPUT may return no data Uri, so the fallback below
            // reads the file instead.
            if (data != null && data.data != null) {
                uri = data.data
            }
            //通过指定图片地址拍摄时从临时文件获取
            if (uri == null&&hasFile(tempFile?.absolutePath)) {
                uri = Uri.fromFile(tempFile)
            }

            if (mFilePathCallback != null) {
                // A missing Uri is delivered as null rather than as an empty array.
                mFilePathCallback?.onReceiveValue(if (uri != null) arrayOf(uri) else null)

                mFilePathCallback = null
            } else {
                if (mValueCallback != null) {
                    // 5.0以下手机回传
                    mValueCallback?.onReceiveValue(uri)

                    mValueCallback = null
                }
            }

        }
    }

    //打开本地应用 存在 打开   不存在则则什么都不操作
    private  fun openApp(url: String?): Boolean {
        // Returns true only when the link was handed to another activity.
        if (url == null || url.isEmpty()) return false
        try {
            // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
            if (url.startsWith("tel:")) {
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                startActivity(intent)
                return true
            }else if (url.startsWith("http") || url.startsWith("https") || url.startsWith("ftp")){
                return false
            }
            //处理特殊的点击操作，打开某应用程序
            val uri = Uri.parse(url)
            val host = uri.host
            val scheme = uri.scheme
            // An opaque link such as "mailto:x" has no host, so it returns false and the WebView
            // tries to load it.
            if (TextUtils.isEmpty(host) || TextUtils.isEmpty(scheme)) {
                return false
            }
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // Starts the intent only if some activity can take it; an exception from parsing or
            // starting is swallowed and gives false.
            if (isInstall(intent)){
                startActivity(intent)
                return true
            }
        } catch (e: Exception) {
        }
        return false
    }

    /**
     * 判断是否有能响应该 intent 的app
     */
    private fun isInstall(intent: Intent): Boolean {
        // MATCH_DEFAULT_ONLY counts only activities that accept implicit intents through the
        // default category.
        return packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY).size > 0
    }

    /**
     * Dialog choices: 0 takes a photo, 1 picks from the gallery, 2 cancels and answers the pending
     * callback with null.
     */
    fun showPhotoOrTPDialog(){
        val bottomDialog=SelectPhotoTPDialig()
        bottomDialog.setDialogListener { which, item ->
            when(which){
                0->{
                    //拍照
                    RxPermissions(this)
                            .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe { granted ->
                                if (granted){
                                    BaseLib.initFilePath()
                                    //拍照
                                    val intent = Intent("android.media.action.IMAGE_CAPTURE")
                                    var uri: Uri? = null
                                    // The name comes from the current time in milliseconds, so
                                    // each capture gets a new file.
                                    tempFile = File(BaseLib.PICDIR, "${System.currentTimeMillis()}.jpg")
                                    intent.putExtra("orientation", 0)
                                    if (Build.VERSION.SDK_INT < 24) {
                                        uri = Uri.fromFile(tempFile)

                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                                    } else {
                                        val contentValues = ContentValues(1)
                                        contentValues.put(MediaStore.Images.Media.DATA, tempFile?.absolutePath)
                                        uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)

                                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                                    }
                                    // The result returns as request 19 in onActivityResult.
                                    startActivityForResult(intent, 19)
                                }else{
                                    val toast = Toast.makeText(this, "没有访问设备相机权限", Toast.LENGTH_SHORT)
                                    toast.show()
                                    mFilePathCallback?.onReceiveValue(null)
                                    mFilePathCallback = null
                                    mValueCallback?.onReceiveValue(null)
                                    mValueCallback = null
                                }
                            }
                }
                1->{
                    //图库
                    val mIntent = Intent(Intent.ACTION_GET_CONTENT)
                    mIntent.addCategory(Intent.CATEGORY_OPENABLE)
                    mIntent.type = "image/*"
                    // The chooser result returns as request 18.
                    startActivityForResult(Intent.createChooser(mIntent, "选择图片"), 18)
                }
                2->{
                    //取消时回传空结果
                    if (mFilePathCallback != null) {
                        // Answers with null so the page's file input gets no file.
                        mFilePathCallback?.onReceiveValue(null)
                        mFilePathCallback = null
                    } else if (mValueCallback != null) {
                        mValueCallback?.onReceiveValue(null)
                        mValueCallback = null
                    }
                }
            }
        }
        bottomDialog.show(supportFragmentManager,"PhotoOrTP")
    }

    /**
     *判断这个路径下是否有文件
     */
    fun hasFile(path: String?):Boolean {
        var b = false
        try {
            // A null path makes File throw NullPointerException, which is caught and gives false.
            b = File(path).exists()
        } catch (e: Exception) {
            Log.i("error", e.toString())
            return false
        }

        return if (!b)
            false
        else
            true
    }

    private fun getWebTitle(){
        // A snapshot of history; currentItem is null before any page has loaded.
        var webBack = webView.copyBackForwardList()
        var currentItem = webBack.currentItem
        currentItem?.let {
            setTitle(it.title)
        }
    }
    private fun onWebViewGoBack() {
        webView.goBack()
        getWebTitle()
    }
    /**
     * Only the back key goes back while there is history.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            onWebViewGoBack()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    /***
     * 限制webview中图片的宽度
     */
    fun imgReset() {
        // A javascript: URL runs the script in the current page, capping every img at the page
        // width and keeping its aspect ratio with auto height.
        webView.loadUrl("javascript:(function(){"
                + "var objs = document.getElementsByTagName('img'); "
                + "for(var i=0;i <objs.length;i++)" + "{"
                + "var img = objs[i];  "
                + "img.style.maxWidth = '100%'; img.style.height = 'auto'; "
                + "}" + "})()")
    }

    /**
     * Answers false to the TitleActivity hook for this screen.
     */
    override fun finishWhenCancelDialog(): Boolean {
        return false
    }
}
