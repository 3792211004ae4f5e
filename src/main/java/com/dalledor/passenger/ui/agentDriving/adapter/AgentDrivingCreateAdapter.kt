/*
 * Recycler adapter that shows each string as a row with a checkbox, binds the row view to that
 * box, and logs when the box is checked or cleared.
 */
package com.dalledor.passenger.ui.agentDriving.adapter

import android.widget.CheckBox
import android.widget.CompoundButton
import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder
import cn.kt.baselib.utils.bindCheckBox
import cn.kt.baselib.utils.log
import com.dalledor.passenger.R

class AgentDrivingCreateAdapter(mData: List<String>) : HFRecyclerAdapter<String>(mData, R.layout.item_ad_create) {
    override fun onBind(holder: ViewHolder, position: Int, data: String?) {
        val checkBox = holder.bind<CheckBox>(R.id.item_ad_select)
        holder.itemView.bindCheckBox(checkBox)
        checkClick(checkBox, data)
    }

    private fun checkClick(checkBox: CheckBox, data: String?) {
        // Each bind replaces any listener left by the recycled row's earlier item; data is not
        // read, so the log records only add or remove.
        checkBox.setOnCheckedChangeListener { button: CompoundButton?, isCheck: Boolean ->
            if (isCheck) {
                log("$isCheck  添加")
            } else {
                log("$isCheck  删除")
            }
        }
    }
}
