/*
 * Shows each SelectBean row in tv_content with its name, and copies isSelected onto the TextView's
 * selected state so the row layout can style the chosen entry.
 */
package com.dalledor.passenger.dialogs.selectcity

import android.widget.TextView

import cn.kt.baselib.adapter.BaseRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder

import com.dalledor.passenger.R

class SelectItemAdapter(mData: ArrayList<SelectBean>)
    : BaseRecyclerAdapter<SelectBean>(mData, R.layout.item_list_address_text){
    override fun onBind(holder: ViewHolder, position: Int, data: SelectBean) {
        val view = holder.bind(R.id.tv_content) as TextView
        view.text = data.name
        view.isSelected = data.isSelected
    }

}
