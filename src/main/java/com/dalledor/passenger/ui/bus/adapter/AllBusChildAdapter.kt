/*
 * Binds one stop in the nested horizontal stop list, showing the stop name and its 1-based number.
 * The connector segments depend on the position: the first stop shows only the right one, the last
 * shows only the left one, and stops in between show both. The bus icon is always hidden in this
 * list.
 */
package com.dalledor.passenger.ui.bus.adapter

import android.view.View
import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder
import cn.kt.baselib.utils.gone
import com.dalledor.passenger.R
import com.dalledor.passenger.models.BusLineInfoBean

class AllBusChildAdapter(mData: List<BusLineInfoBean>) : HFRecyclerAdapter<BusLineInfoBean>(mData, R.layout.item_bus_info) {
    override fun onBind(holder: ViewHolder, position: Int, data: BusLineInfoBean?) {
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
        holder.setText(R.id.item_bus_info_bus_name, data?.name)
        holder.setText(R.id.item_bus_info_bus_num, (position + 1).toString())
        holder.bind<View>(R.id.item_bus_info_bus_icon).gone()
    }
}
