/*
 * Binds each SelectBean into a text row, showing its name and copying its isSelected flag onto the
 * TextView's selected state.
 */
package com.dalledor.passenger.dialogs.cityselect

import android.widget.TextView

import cn.kt.baselib.adapter.BaseRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder

import com.dalledor.passenger.R

class SelectItemAdapter(mData: ArrayList<SelectBean>) :
    BaseRecyclerAdapter<SelectBean>(mData, R.layout.item_list_address_text) {
    override fun onBind(holder: ViewHolder, position: Int, data: SelectBean) {
        holder.bind<TextView>(R.id.tv_content).apply {
            text = data.name
            isSelected = data.isSelected
        }
    }
}
