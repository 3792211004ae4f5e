/*
 * Base RecyclerView adapter that keeps its items in mData, inflates one layout for every row and
 * hands each row's item to the subclass through onBind. The data methods replace mData with a new
 * or given list rather than editing it in place. They then report emptiness to the optional
 * DataNullListener and call notifyDataSetChanged. Clicks are wired during binding unless
 * disableItemClick returns true. They go to whichever OnItemClickListener is set when the click
 * happens.
 */
package cn.kt.baselib.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import cn.kt.baselib.adapter.util.ViewHolder
import kotlin.properties.Delegates

/**
 * RecyclerView通用adapter基类
 * **/
abstract class BaseRecyclerAdapter<T>(var mData: List<T>, @LayoutRes layoutId: Int) : RecyclerView.Adapter<ViewHolder>() {

    private var mLayoutId: Int = layoutId
    protected var mOnItemClickListener: OnItemClickListener? = null
    var mDataNullListener: DataNullListener? = null
    /**
     * Set in onCreateViewHolder from the parent view; reading it before the first view holder is
     * created throws IllegalStateException.
     */
    var context: Context by Delegates.notNull()
    /**
     * 设置数据源
     * **/
    fun setData(data: List<T>?) {
        if (null != data) {
            mData = data
        } else {
            // A null argument becomes an empty list, so the listener below is told true.
            mData = mutableListOf()
        }
        mDataNullListener?.isDataNull(mData.isEmpty())
        notifyDataSetChanged()
    }

    /**
     * 添加数据源
     * **/
    fun addData(data: List<T>?) {
        if (null != data) {
            // The copy leaves the caller's list and the old mData untouched; 3 existing items plus
            // 2 new ones give a 5-item list in that order.
            val list = mutableListOf<T>()
            list.addAll(mData)
            list.addAll(data)
            mData = list
        }
        mDataNullListener?.isDataNull(mData.isEmpty())
        notifyDataSetChanged()
    }

    /**
     * 将数据源清空
     * **/
    fun setDataNull() {
        mData = mutableListOf()
        mDataNullListener?.isDataNull(mData.isEmpty())
        notifyDataSetChanged()
    }

    /**
     * 删除条目
     * **/
    fun deleteItem(pos: Int?) {
        // A null or out-of-range pos leaves the data unchanged but still notifies the listener and
        // refreshes the list.
        if (null != pos && pos < mData.size) {
            val list = mutableListOf<T>()
            list.addAll(mData)
            // Removes the element at pos.
            list.removeAt(pos)
            mData = list
        }
        mDataNullListener?.isDataNull(mData.isEmpty())
        notifyDataSetChanged()
    }

    /**
     * 获取条目数据内容
     * **/
    fun getItemData(position: Int): T? {
        // Positions at or past the end return null, e.g. position 5 on a 5-item list.
        return if (position >= mData.size) {
            null
        } else mData.get(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        context = parent.context
        // A zero or negative layout id falls back to the platform's single-text-row layout.
        if (mLayoutId <= 0) {
            mLayoutId = android.R.layout.simple_list_item_1
        }
        // attachToRoot is false because RecyclerView attaches the row itself.
        val mview = LayoutInflater.from(parent.context).inflate(mLayoutId, parent, false)
        return ViewHolder(mview)
    }

    abstract fun onBind(holder: ViewHolder, position: Int, data: T)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (!disableItemClick()) {
            // Runs on every bind, so a recycled row's click handler is replaced and captures the
            // newly bound position.
            initItemClickListener(holder, position)
        }
        onBind(holder, position, mData.get(position))
    }

    /**
     * 注意：当BaseRecyclerAdapter重写setOnItemClickListener方法后，需要return true，默认为false，在onBind()中不做该方法操作，
     * 确保调用时方法间逻辑不会被干扰
     * **/
    open fun disableItemClick() : Boolean {
        return false
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * 设置点击监听事件
     * **/
    fun setOnItemClickListener(mOnItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener
    }

    /**
     * 设置接口点击监听事件
     * **/
    open fun setOnItemClickListener(listener: (View?, Int) -> Unit) {
        // Wraps the lambda in an OnItemClickListener, replacing any listener set earlier.
        this.mOnItemClickListener = object :OnItemClickListener{
            override fun onItemClick(view: View?, position: Int) {
                listener(view, position)
            }
        }
    }

    /**
     * 点击监听事件设置
     * **/
    open fun initItemClickListener(holder: ViewHolder?, position: Int) {
       if(holder == null || holder.itemView == null) return
       holder.itemView.setOnClickListener(object : View.OnClickListener {
           override fun onClick(v: View?) {
               // The listener is read at click time, so one set after binding still receives
               // clicks.
               if (null == mOnItemClickListener)
                   return
               mOnItemClickListener?.let {
                   it.onItemClick(holder.itemView, position)
               }
           }
       })
    }

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }

    /**
     * 给一个是否是空的接口监听
     * **/
    fun isDataNull(next: (Boolean) -> Unit) {
        this.mDataNullListener = object :DataNullListener {
            override fun isDataNull(isDataNull: Boolean) {
                next(isDataNull)
            }
        }
        // Fires once right away with the current state, before any later data change.
        mDataNullListener?.isDataNull(mData.isEmpty())
    }

    interface DataNullListener {
        fun isDataNull(isDataNull: Boolean)
    }

}
