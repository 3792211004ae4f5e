/*
 * Renders a city list grouped by word. Each row compares its word with the rows before and after
 * it in mData to decide whether to show the group key and which rounded background to use, so rows
 * sharing a word look like one card. Row positions are shifted by one header row, and mData must
 * hold the same items in the same order as the displayed list.
 */
package com.dalledor.passenger.ui.innerOrder.adapter

import android.view.View
import android.widget.TextView

import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dalledor.passenger.R
import com.dalledor.passenger.models.SortBean

class SearchCityAdapter(layoutResId: Int, data: MutableList<SortBean>?) :
    BaseQuickAdapter<SortBean, BaseViewHolder>(layoutResId, data) {

    /**
     * Neighbour lookups read this list, not the item passed to convert, and setData replaces only
     * this reference.
     */
    var mData = data

    fun setData(data:MutableList<SortBean>){
        mData =data
    }

    override fun convert(viewHolder: BaseViewHolder, item: SortBean) {
        val tv_key = viewHolder.getView<TextView>(R.id.tv_key)
        // With one header, the first city has layoutPosition 1 and so position 0; without exactly
        // one header every lookup into mData is off by one.
        val position = viewHolder.layoutPosition - 1//减去头部的head布局

        if(position == 0){//第一条显示
            tv_key.visibility = View.VISIBLE
        }else{
            //因为两个字符串一样的key是放一起的，所以当前一个和前一个不一样时，就显示key
            if(mData != null && position + 1 == mData!!.size && !(mData?.get(position)?.word).equals(mData?.get(position - 1)?.word, false)){//最后一条与前一条不同时显示
                tv_key.visibility = View.VISIBLE
            }else if(!(mData?.get(position)?.word).equals(mData?.get(position - 1)?.word, false)){
                tv_key.visibility = View.VISIBLE
            }else{
                tv_key.visibility = View.GONE
            }
        }

        val tv_city = viewHolder.getView<TextView>(R.id.tc_cityLL)  //市的父布局
        val v_line = viewHolder.getView<View>(R.id.v_line)
        // Row starts a group. With words A, A, B, position 0 gets the top-rounded shape and a
        // divider, while position 2, the last row, gets the fully rounded shape with no divider.
        if(position == 0 || !(mData?.get(position)?.word).equals(mData?.get(position - 1)?.word, false)){

            if(mData != null && position + 1 == mData!!.size){//最后一条
                tv_city.background= context.getDrawable(R.drawable.shape_10r_ff_bg)
                gone(v_line)
            }else if(position + 1 < (mData?.size ?: 0) && !(mData?.get(position)?.word).equals(mData?.get(position + 1)?.word, false)){
                tv_city.background= context.getDrawable(R.drawable.shape_10r_ff_bg)
                gone(v_line)
            }else{
                tv_city.background= context.getDrawable(R.drawable.shape_top_10r_ff_bg)
                visible(v_line)
            }
        }else{
            // Row continues a group. In A, A, B, position 1 is followed by B, so it closes the
            // card with the bottom-rounded shape and hides the divider.
            if (mData != null && position + 1 == mData!!.size){//最后一条
                tv_city.background= context.getDrawable(R.drawable.shape_bottom_10r_ff_bg)
                gone(v_line)
            }else if (position + 1 < (mData?.size ?: 0) && !(mData?.get(position)?.word).equals(mData?.get(position + 1)?.word, false)){//分组的最后一条
                tv_city.background= context.getDrawable(R.drawable.shape_bottom_10r_ff_bg)
                gone(v_line)
            }else if( (mData?.get(position)?.word).equals(mData?.get(position - 1)?.word, false)){//中间
                tv_city.background= context.getDrawable(R.drawable.shape_ff_bg)
                visible(v_line)
            }
        }

        tv_key.text = item.word
        viewHolder.getView<TextView>(R.id.tc_cityLL).text = item.name
    }
}
