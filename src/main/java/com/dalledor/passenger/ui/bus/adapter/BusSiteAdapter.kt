/*
 * Binds a flat list of BusLineBean rows into item_ibus_main_child, the layout BusMainAdapter
 * inflates for its children, with the same rules for name, destination hint and arrival status.
 * Unlike those freshly inflated children, these views sit in recycled holders, so each bind sets
 * or resets every view's visibility.
 */
package com.dalledor.passenger.ui.bus.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import com.dalledor.passenger.R
import com.dalledor.passenger.models.BusLineBean
import org.jetbrains.anko.textColor

class BusSiteAdapter(mData: ArrayList<BusLineBean>) :
    HFRecyclerAdapter<BusLineBean>(mData, R.layout.item_ibus_main_child) {

    override fun onBind(holder: ViewHolder, position: Int, data: BusLineBean?) {
        var item = data
        // Status comes from getBusInfos() here rather than from the bus field that BusMainAdapter
        // reads.
        var info = item?.getBusInfos()
        holder.setText(R.id.item_bus_main_child_title, item?.lineName)
        var hint = item?.finalName
        if(!hint.isNullOrEmpty()){
            holder.setText(R.id.item_bus_main_child_hint, "开往 $hint")
            holder.isShow(R.id.item_bus_main_child_hint, true)
        }else{
            holder.isShow(R.id.item_bus_main_child_hint, false)
        }
        var type = holder.bind(R.id.item_bus_main_child_type) as TextView
        var typeIcon = holder.bind(R.id.item_bus_main_child_typeIcon) as TextView
        var type2 = holder.bind(R.id.item_bus_main_child_type2) as TextView
        // Reset first; only branches with a non-empty nextBusInfo show it again, so a stale second
        // line cannot survive recycling.
        type2.gone()
        if (info == null){
            type.text ="暂无运营车辆"
            type.textColor = ContextCompat.getColor(context, R.color.color_33)
            typeIcon.gone()
            type.visible()
        }else{
            // Same split as BusMainAdapter: 0 means arriving soon, and other values render as e.g.
            // "2站·4分钟" for index 2, minute 4.
            if( info.index != null && info.index == 0){
                type.text ="即将到站"
                type.textColor = ContextCompat.getColor(context, R.color.color_fd8)
                typeIcon.background = ContextCompat.getDrawable(context,R.mipmap.icon_signal_orange)
                if(!info.nextBusInfo.isNullOrEmpty()){
                    type2.text = info.nextBusInfo
                    type2.visible()
                }
                typeIcon.visible()
                type.visible()
            }else{
                type.text = "${info.index}站·${info.minute}分钟"
                type.textColor = ContextCompat.getColor(context, R.color.color_ff6)
                typeIcon.background = ContextCompat.getDrawable(context,R.mipmap.icon_signal_blue)
                type2.text = info.nextBusInfo
                if(!info.nextBusInfo.isNullOrEmpty()){
                    type2.text = info.nextBusInfo
                    type2.visible()
                }
                typeIcon.visible()
                type.visible()
            }
        }
    }
}
