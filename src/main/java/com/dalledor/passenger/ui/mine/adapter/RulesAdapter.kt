/*
 * Lists rule texts, one string per row, and hides the divider under the final row.
 */
package com.dalledor.passenger.ui.mine.adapter

import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder
import com.dalledor.passenger.R

class RulesAdapter(mData: List<String>) :
    HFRecyclerAdapter<String>(mData, R.layout.item_innerrules) {
    override fun onBind(holder: ViewHolder, position: Int, data: String?) {
        holder.setText(R.id.item_innerrules_text, data.toString())
        // 最后一行不显示分割线
        if (position == mData.size - 1) {
            holder.isShow(R.id.item_innerrules_line,false)
        } else {
            holder.isShow(R.id.item_innerrules_line,true)
        }
    }

}
