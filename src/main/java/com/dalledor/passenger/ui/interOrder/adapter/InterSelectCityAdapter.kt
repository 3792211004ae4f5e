/*
 * Shows a city list in which adjacent rows with the same word form a group. The letter header
 * appears only on a group's first row, and the background is chosen so each group reads as one
 * rounded card. Tapping a row's city name shows or hides a panel of its child cities, laid out
 * three per inflated line. Open rows are kept in expandedPositions so that a rebound row reopens,
 * and setData clears them. Taps on a child city go to the listener set through setClickListener.
 */
package com.dalledor.passenger.ui.interOrder.adapter

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder
import cn.kt.baselib.models.ClickListener
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.log
import cn.kt.baselib.utils.visible

import com.dalledor.passenger.R
import com.dalledor.passenger.models.CityBean

import org.jetbrains.anko.sdk27.coroutines.onClick

class InterSelectCityAdapter(mData: ArrayList<CityBean.CaityData>, var mRecyclerView: RecyclerView) : HFRecyclerAdapter<CityBean.CaityData>(mData, R.layout.item_inter_select_city) {

    override fun onBind(holder: ViewHolder, position: Int, data: CityBean.CaityData?) {
        val tvKey = holder.bind(R.id.item_itcity_tv_key) as TextView
        setLetter(position, tvKey)
        setBackground(
            position,
            holder.bind(R.id.item_itcity_tc_LL) as LinearLayout,
            holder.bind(R.id.item_itcity_line))
        tvKey.text = data?.word
        (holder.bind(R.id.item_itcity_tc_cityLL) as TextView).text = "${data?.name} >"
        val childLL = (holder.bind(R.id.item_itcity_childLL) as LinearLayout)
        (holder.bind(R.id.item_itcity_tc_cityLL) as TextView).setOnClickListener(View.OnClickListener {
            // The toggle follows the view's current visibility and records the change in
            // expandedPositions, which setChildItem reads when the row is bound again.
            if (childLL.visibility == View.VISIBLE) {
                gone(childLL)
                expandedPositions.remove(position)
            } else {
                visible(childLL)
                expandedPositions.add(position)
            }
            mRecyclerView.scrollToPosition(position)
        })
        // This runs on every bind and rebuilds the child list, keeping a group open if it was
        // expanded before its row was recycled and rebound.
        setChildItem(holder, position, data)
    }

    /**
     * Rows with equal words must be adjacent, because the header shows at position 0 or where this
     * row's word differs from the one before.
     */
    private fun setLetter(position: Int, tvKey: TextView) {
        when {
            position == 0 -> {
                tvKey.visibility = View.VISIBLE
            }
            mData?.get(position)?.word == mData?.get(position - 1)?.word -> {
                tvKey.visibility = View.GONE
            }
            else -> {
                tvKey.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The card shape comes from the neighbours' words. A group's lone row is fully rounded, its
     * first row is rounded on top, its last row is rounded at the bottom, and its middle rows are
     * square. vLine shows only when the next row is in the same group. For example, the words A,
     * A, B give top, bottom and full shapes.
     */
    private fun setBackground(position: Int, tcLL: LinearLayout, vLine: View) {
        when {
            // first item of a letter group
            position == 0 || mData?.get(position)?.word != mData?.get(position - 1)?.word -> {
                if (position + 1 == mData?.size) {
                    tcLL.background = context.getDrawable(R.drawable.shape_10r_ff_bg)
                    gone(vLine)
                } else {
                    if (position + 1 >= mData?.size!! || mData?.get(position)?.word == mData?.get(position + 1)?.word) {
                        tcLL.background = context.getDrawable(R.drawable.shape_top_10r_ff_bg)
                        visible(vLine)
                        return
                    }
                    tcLL.background = context.getDrawable(R.drawable.shape_10r_ff_bg)
                    gone(vLine)
                }
            }
            position + 1 == mData?.size -> {
                tcLL.background = context.getDrawable(R.drawable.shape_bottom_10r_ff_bg)
                gone(vLine)
            }
            else -> {
                if (position + 1 < mData?.size!!) {
                    if (mData?.get(position)?.word != mData?.get(position + 1)?.word) {
                        tcLL.background = context.getDrawable(R.drawable.shape_bottom_10r_ff_bg)
                        gone(vLine)
                        return
                    }
                }
                if (mData?.get(position)?.word == mData?.get(position - 1)?.word) {
                    tcLL.background = context.getDrawable(R.drawable.shape_ff_bg)
                    visible(vLine)
                }
            }
        }
    }



    var listener: ClickListener<CityBean.CaityData>? = null
    /**
     * These are adapter positions, not cities, so setData empties the set, since the old positions
     * would point at different rows.
     */
    private val expandedPositions = HashSet<Int>()
    override fun setData(data: List<CityBean.CaityData>?) {
        expandedPositions.clear()
        super.setData(data)
    }
    fun setClickListener(next: (data: CityBean.CaityData?, position: Int) -> Unit) {
        listener = object : ClickListener<CityBean.CaityData> {
            override fun onClick(data: CityBean.CaityData?, position: Int) {
                next.invoke(data, position)
            }
        }
    }

    fun setChildItem(holder: ViewHolder, position: Int, data: CityBean.CaityData?) {
        val childLL = holder.bind(R.id.item_itcity_childLL) as LinearLayout
        // A recycled holder still carries the previous city's child lines, so they are removed
        // before rebuilding.
        childLL.removeAllViews()
        val size = data?.list?.size ?: 0
        log("setChildItem   data.list = ${data?.list}")
        // The range includes size, so one extra line is inflated when size is a multiple of 3, but
        // a line is added to childLL only when its first slot is filled. For example, size 7 adds
        // lines at 0, 3 and 6, with the last holding one city; size 6 adds nothing at index 6;
        // size 0 adds nothing.
        for (index in 0..size step 3) {
            log("setChildItem   index = ${index}")
            val item=LayoutInflater.from(context).inflate(R.layout.item_intercity_child, childLL, false)
            if (index < size) {
                val bean = data?.list?.get(index)
                val tv=item.findViewById<TextView>(R.id.item_intercity_child_text).apply {
                    text = bean?.name
                    visible(this)
                    childLL.addView(item)
                }
                setChildTextClick(tv, index, bean)
            }
            // The second and third slots fill the line already added for this index, and they are
            // left untouched when there is no city for them.
            if (index + 1 < size) {
                val bean = data?.list?.get(index + 1)
                val tv=item.findViewById<TextView>(R.id.item_intercity_child_text1).apply {
                    text = bean?.name
                    visible(this)
                }
                setChildTextClick(tv, index + 1, bean)
            }
            if (index + 2 < size) {
                val bean = data?.list?.get(index + 2)
                val tv=item.findViewById<TextView>(R.id.item_intercity_child_text2).apply {
                    text = bean?.name
                    visible(this)
                }
                setChildTextClick(tv, index + 2, bean)
            }
        }
        if (expandedPositions.contains(position)) visible(childLL) else gone(childLL)
    }

    /**
     * The position passed to the listener is the index within the child list, not the adapter
     * position.
     */
    fun setChildTextClick(view: View, position: Int, data: CityBean.CaityData?) {
        view.onClick {
            listener?.onClick(data, position)
        }
    }
}
