/*
 * Binds the stops of one line in the same row layout as the nested list, with connector segments
 * set by position and a 1-based number. The bus icon appears when any bus listed for the stop has
 * index 0. The select field marks the stop last tapped: a tap stores its position, rebinds all
 * rows so only that row shows its marker, and then passes the click on to the item click listener.
 */
package com.dalledor.passenger.ui.bus.adapter

import android.widget.TextView
import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder
import cn.kt.baselib.utils.invisible
import cn.kt.baselib.utils.visible
import com.dalledor.passenger.R
import com.dalledor.passenger.models.BusSiteBean

class BusInfoAdapter(mData: ArrayList<BusSiteBean>) : HFRecyclerAdapter<BusSiteBean>(mData, R.layout.item_bus_info) {

    /**
     * -1 matches no position, so no stop is marked until one is tapped.
     */
    var select: Int = -1
    override fun onBind(holder: ViewHolder, position: Int, data: BusSiteBean?) {
        if (position == 0) {
            holder.isShow(R.id.item_bus_info_left, false)
            holder.isShow(R.id.item_bus_info_right, true)
        } else if (position == itemCount - 1) {
            holder.isShow(R.id.item_bus_info_left, true)
            holder.isShow(R.id.item_bus_info_right, false)
        } else {
            holder.isShow(R.id.item_bus_info_left, true)
            holder.isShow(R.id.item_bus_info_right, true)

        }
        val line1 = holder.bind<TextView>(R.id.item_bus_info_left)
        val line2 = holder.bind<TextView>(R.id.item_bus_info_right)
        holder.setText(R.id.item_bus_info_bus_name, data?.name)
        holder.setText(R.id.item_bus_info_bus_num, (position + 1).toString())
        val busIcon = holder.bind<TextView>(R.id.item_bus_info_bus_icon)
        busIcon.invisible()
        // Show the bus icon when a bus is currently at this stop
        if (!data?.bus.isNullOrEmpty()) {
            // The icon was made invisible above, so a stop whose buses all have other index values
            // stays without it, and the loop stops at the first match.
            for (bus in data!!.bus!!) {
                if (bus.index == 0) {
                    busIcon.visible()
                    break
                }
            }
        }

        // For example, after the third stop is tapped, select is 2 and only the row at position 2
        // shows this view.
        holder.isShow(R.id.item_bus_info_site1, position == select)

        holder.setOnClickListener(R.id.item_bus_info_bus_name) {
            // This stores the position captured when the row was bound.
            select = position
            notifyDataSetChanged()
            if (mOnItemClickListener != null) {
                mOnItemClickListener?.onItemClick(it, position)
            }

        }
    }
}
