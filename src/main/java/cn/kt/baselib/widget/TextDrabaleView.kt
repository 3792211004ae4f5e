/*
 * A single-line, end-ellipsized TextView whose four compound drawables come from RichText
 * attributes and are all rescaled to one shared width and height. initView reads the size and
 * drawables, then drawDrawable renders each drawable into a bitmap through DrawableToBitmap,
 * rescales it with getMyImg, and installs the results. setDrawable replaces one side and
 * reinstalls all four, while setDrawableSize only stores the size, which takes effect at the next
 * drawDrawable or setDrawable call. The one-argument constructor skips initView, so a view built
 * with it starts with no drawables and no size.
 */
package cn.kt.baselib.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PixelFormat
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.TextView
import androidx.annotation.RequiresApi
import cn.kt.baselib.R

/**
 * 加载的图片应该是已经大小一致的，这里只是在布局那里加的大小一致
 */
class TextDrabaleView : TextView {
    constructor(mContext: Context) : super(mContext)
    constructor(mContext: Context, mAttributeSet: AttributeSet) : super(mContext, mAttributeSet) {
        initView(mAttributeSet)
    }

    constructor(mContext: Context, mAttributeSet: AttributeSet, defStyleAttr: Int) : super(mContext, mAttributeSet, defStyleAttr) {
        initView(mAttributeSet)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(mContext: Context, mAttributeSet: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(mContext, mAttributeSet, defStyleAttr, defStyleRes) {
        initView(mAttributeSet)
    }

    private var mWidth = 0
    private var mHeight = 0
    private var mDrawableL: Drawable? = null
    private var mDrawableR: Drawable? = null
    private var mDrawableT: Drawable? = null
    private var mDrawableB: Drawable? = null
    private fun initView(attrs: AttributeSet) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.RichText)
        //设置相同的显示大小
        mWidth = array.getDimensionPixelSize(R.styleable.RichText_drawable_width, 0)
        mHeight = array.getDimensionPixelSize(R.styleable.RichText_drawable_height, 0)
        mDrawableL = array.getDrawable(R.styleable.RichText_drawable_L_src)
        mDrawableR = array.getDrawable(R.styleable.RichText_drawable_R_src)
        mDrawableT = array.getDrawable(R.styleable.RichText_drawable_T_src)
        mDrawableB = array.getDrawable(R.styleable.RichText_drawable_B_src)
        array.recycle()
        drawDrawable()
        setSingleLine(true)
        ellipsize = TextUtils.TruncateAt.END
    }

    /**
     * @param drable 需要转化的Drawable
     * @param width  构建Bitmap的时候需要传递实际的宽高，
     * 否者构建的Bitmap没有大小，无法显示。
     * @param height 同上
     * @return 转化后的Drawable，drable为空时返回空
     */
    fun setDrableSize(drable: Drawable? = null, width: Int, height: Int): Drawable? {
        var newDrawable: Drawable? = null
        if (drable != null) {
            val bitmap = if (width == 0 || height == 0) DrawableToBitmap(drable, drable.intrinsicWidth, drable.intrinsicHeight) else DrawableToBitmap(drable, width, height)
            //bitmap的宽高为0，则使用原bitmap
            newDrawable = if (width == 0 || height == 0) BitmapDrawable(resources, Bitmap.createScaledBitmap(bitmap, bitmap.width, bitmap.height, true)) else BitmapDrawable(resources, getMyImg(bitmap, width, height))
        }
        return newDrawable
    }

    /**
     * 这个的赋值除了构造方法，外面都可以轻易设置
     * 不是为了重绘而写的
     */
    fun setDrawableSize(width: Int, height: Int) {
        mHeight = height
        mWidth = width
    }

    /**
     * 把Drawable转化为Bitmap
     */
    fun DrawableToBitmap(drawable: Drawable, width: Int, heigh: Int): Bitmap {
        // The bounds must match the bitmap so that draw fills the whole canvas rather than the
        // drawable's previous bounds.
        drawable.setBounds(0, 0, width, heigh)

        val bitmap = Bitmap.createBitmap(
            width,
            heigh,
            if (drawable.opacity != PixelFormat.OPAQUE) {
                Bitmap.Config.ARGB_8888
            } else {
                Bitmap.Config.RGB_565
            }
        )

        drawable.draw(Canvas(bitmap))

        return bitmap
    }

    /**
     * 设置指定位置的图片，
     * 并且设置后会重绘一次
     */
    fun setDrawable(mDrawable: Drawable?, type: DrawablePlace) {
        when (type) {
            DrawablePlace.LEFT -> mDrawableL = mDrawable
            DrawablePlace.TOP -> mDrawableT = mDrawable
            DrawablePlace.RIGHT -> mDrawableR = mDrawable
            DrawablePlace.BELOW -> mDrawableB = mDrawable
        }

        // All four sides are rebuilt into new bitmaps on every call, and a null side stays null,
        // so passing null clears that side.
        setCompoundDrawablesWithIntrinsicBounds(setDrableSize(mDrawableL, mWidth, mHeight), setDrableSize(mDrawableT, mWidth, mHeight), setDrableSize(mDrawableR, mWidth, mHeight), setDrableSize(mDrawableB, mWidth, mHeight));
    }

    /**
     * 装配图片
     */
    fun drawDrawable() {
        // With intrinsic bounds, each side is displayed at its bitmap's pixel size, which is the
        // shared mWidth by mHeight once scaled.
        setCompoundDrawablesWithIntrinsicBounds(setDrableSize(mDrawableL, mWidth, mHeight), setDrableSize(mDrawableT, mWidth, mHeight), setDrableSize(mDrawableR, mWidth, mHeight), setDrableSize(mDrawableB, mWidth, mHeight));
    }

    /**
     *
     * @param rootImg 被缩放的源图片
     * @param goalW   目标图片的宽
     * @param goalH   目标图片的高
     * @return        返回一个缩放后的图片
     */
    private fun getMyImg(rootImg: Bitmap, goalW: Int, goalH: Int): Bitmap {
        val rootImgw = rootImg.width
        val rootImgh = rootImg.height
        //计算缩放比例
        val matrix = Matrix()
        //缩放x,y轴
        matrix.postScale(goalW * 1.0f / rootImgw, goalH * 1.0f / rootImgh)
        // The whole source is copied through the matrix, and filtering smooths the scaled pixels.
        return Bitmap.createBitmap(rootImg, 0, 0, rootImgw,rootImgh,matrix,true)
    }

    /**
     * BELOW selects the bottom compound drawable slot.
     */
    enum class DrawablePlace {
        LEFT,
        TOP,
        RIGHT,
        BELOW
    }
}
