/*
 * Wraps a RecyclerView item view so each child view is looked up once and then reused. bind caches
 * children by id in a SparseArray kept in the item view's tag, and every setter goes through bind
 * before it changes text, colour, visibility, image or click handling. Setters that need a certain
 * view type skip other views without failing.
 */
package cn.kt.baselib.adapter.util

import android.util.SparseArray
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.IdRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import org.jetbrains.anko.textColor

class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val mConvertView = view
    fun <T : View> bind(viewId: Int): T {
        // viewId和view的集合，利用SparseArray非基本数据类型数据的Map
        val viewHolder: SparseArray<View?>

        // 判断存有View集合的viewHolder的tag是否存在
        if (mConvertView.tag == null) {
            // 不存在就初始化以及设置tag
            viewHolder = SparseArray()
            mConvertView.tag = viewHolder
        } else {
            // Any other object stored in the tag makes this cast throw, so the item view's tag is
            // reserved for this cache.
            viewHolder =  mConvertView.tag as SparseArray<View?>
        }
        // 存在就尝试获取viewId对应的View
        var view = viewHolder[viewId]
        // A missing id caches null, which reads back as a miss, so findViewById runs again on
        // every later call for that id.
        if (view == null) {
            // view不存在，尝试获取以及存在集合中
            view = mConvertView.findViewById(viewId) // 再利用findViewById()从convertView中寻找
            viewHolder.put(viewId, view) // 再讲viewId和view加入集合中
        }
        // The cast is unchecked, so asking for the wrong type only fails where the caller uses the
        // result.
        return view as T
    }

    /**
     * The view with viewId as a plain View, for calls that give no view type.
     */
    @JvmName("bindView")
    fun bind(viewId: Int): View = bind<View>(viewId)

    /**
     * Returns this so calls can be chained. A view that is not a TextView is left as it is, and
     * the second bind is served from the cache.
     */
    fun setText(resId: Int, text: CharSequence?): ViewHolder {
        if (bind<View>(resId) is TextView) {
            bind<TextView>(resId).text = text
        }
        return this
    }

    fun setTextColor(resId: Int, @ColorRes textColor: Int) {
        if (bind<View>(resId) is TextView) {
            // The argument is a colour resource id, turned into a colour value through the item
            // view's context.
            bind<TextView>(resId).textColor = ContextCompat.getColor(mConvertView.context, textColor)
        }
    }

    fun setText(resId: Int, text: CharSequence?, type: TextView.BufferType?) {
        if (bind<View>(resId) is TextView) {
            bind<TextView>(resId).setText(text, type)
        }
    }

    fun isShow(@IdRes resId: Int, isShow: Boolean) {
        // Hiding uses GONE, so the view also gives up its space in the layout.
        bind<View>(resId).visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * 网络图片用的
     */
    fun setImageURI(@IdRes resId: Int, url: String?) {
        val view = bind<View>(resId)
        if (view is SimpleDraweeView) {
            view.setImageURI(url)
        }
    }

    fun setOnClickListener(@IdRes resId: Int, next: (View) -> Unit) {
        val view = bind<View>(resId)
        view.setOnClickListener { next(it) }
    }

    fun setOnClickListener(@IdRes resId: Int, l: View.OnClickListener) {
        val view = bind<View>(resId)
        view.setOnClickListener(l)
    }
}
