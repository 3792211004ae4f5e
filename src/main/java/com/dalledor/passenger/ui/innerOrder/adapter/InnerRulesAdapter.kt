/*
 * Lists rule entries as one text row per car type name, with a divider under every row except the
 * last.
 */
package com.dalledor.passenger.ui.innerOrder.adapter

import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder

import com.dalledor.passenger.R
import com.dalledor.passenger.models.InnerRulesBean

class InnerRulesAdapter(mData: List<InnerRulesBean>, var type: Int) :
    HFRecyclerAdapter<InnerRulesBean>(mData, R.layout.item_innerrules) {

    override fun onBind(holder: ViewHolder, position: Int, data: InnerRulesBean?) {
        holder.setText(R.id.item_innerrules_text, data?.carTypeName.toString())
        // Both branches are needed because holders are recycled: with rows [a, b, c] only c hides
        // its line, and a reused holder gets its line shown again.
        if (position == mData.size - 1) {
            holder.isShow(R.id.item_innerrules_line, false)
        } else {
            holder.isShow(R.id.item_innerrules_line, true)
        }
    }
}
