/*
 * Renders an alphabetical city list in which consecutive entries sharing the same word form one
 * card. The first row of each run shows the word as a header. Each row's background shape and
 * divider are chosen by comparing its word with the rows above and below.
 */
package com.dalledor.passenger.ui.innerOrder.adapter

import android.view.View
import android.widget.TextView

import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible

import com.dalledor.passenger.R
import com.dalledor.passenger.models.SortBean

class SelectCityRulesAdapter(mData: List<SortBean>) :
    HFRecyclerAdapter<SortBean>(mData, R.layout.itemview_serchcity) {

    override fun onBind(holder: ViewHolder, index: Int, data: SortBean?) {
        // The header shows at index 0 or when the word differs from the previous row; with words
        // [A, A, B], rows 0 and 2 show it.
        var keyTextView = holder.bind(R.id.tv_key) as TextView

        //上一个首字母是否一致
        if (index == 0) {
            keyTextView.visibility = View.VISIBLE
        } else {
            if (mData?.get(index)?.word == mData?.get(index - 1)?.word) {
                keyTextView.visibility = View.GONE
            } else {
                keyTextView.visibility = View.VISIBLE
            }
        }
        var cityLL = holder.bind(R.id.tc_cityLL) as TextView
        var vLine = holder.bind(R.id.v_line)
        //首字母是否一致
        if (index != 0 && mData?.get(index)?.word == mData?.get(index - 1)?.word) {
            //判断前面和后面是不是一致
            //是后面不一致   是最后一个   展示底部圆角
            if (index + 1 == mData?.size || index + 1 < mData?.size!! && mData?.get(index)?.word != mData?.get(index + 1)?.word || mData?.get(index)?.word != mData?.get(
                    index - 1
                )?.word
            ) {
                // Last row of a run longer than one gets a rounded bottom and no divider; in [A,
                // A, B] this is row 1.
                cityLL.setBackground(context.getDrawable(R.drawable.shape_bottom_10r_ff_bg))
                vLine.gone()
            } else {
                // A row inside a run gets square corners and a divider below.
                cityLL.setBackground(context.getDrawable(R.drawable.shape_ff_bg))
                vLine.visible()
            }
        } else if (index + 1 != mData?.size) {
            if (index + 1 < mData?.size!!) {
                //前后不一致
                if (mData?.get(index)?.word != mData?.get(index + 1)?.word) {
                    // A run of a single row gets all corners rounded and no divider.
                    cityLL.setBackground(context.getDrawable(R.drawable.shape_10r_ff_bg))
                    vLine.gone()
                    //前后一致
                } else {
                    // The first row of a longer run gets a rounded top and a divider below.
                    cityLL.setBackground(context.getDrawable(R.drawable.shape_top_10r_ff_bg))
                    vLine.visible()
                }
            } else {
                cityLL.setBackground(context.getDrawable(R.drawable.shape_top_10r_ff_bg))
                vLine.visible()
            }
            //最后一个
        } else {
            // A final row that starts its own run, such as row 2 in [A, A, B], is drawn as a
            // single-row card.
            cityLL.setBackground(context.getDrawable(R.drawable.shape_10r_ff_bg))
            vLine.gone()
        }

        keyTextView.text = data?.word
        holder.setText(R.id.tc_cityLL, data?.name)
    }
}
