/*
 * Binds each bus line row with its name, its final stop and a toggle label, and shows a nested
 * horizontal list of that line's stops through AllBusChildAdapter when the line's isShow flag is
 * set. The expanded state is stored on each BusLineBean, not in the view holder, so a recycled
 * holder redraws from the data it is given. A tap on the toggle flips that flag and rebinds the
 * whole list.
 */
package com.dalledor.passenger.ui.bus.adapter

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder
import com.dalledor.passenger.R
import com.dalledor.passenger.models.BusLineBean
import org.jetbrains.anko.sdk27.coroutines.onClick

class AllBusAdapter(mData: List<BusLineBean>) : HFRecyclerAdapter<BusLineBean>(mData, R.layout.item_bus_all) {
    override fun onBind(holder: ViewHolder, position: Int, data: BusLineBean?) {
        holder.setText(R.id.item_bus_all_title, data?.lineName)
        holder.setText(R.id.item_bus_all_hint, "开往  ${data?.finalName}")
        // The label and the nested list visibility both follow isShow, so they change together
        // whenever the row is rebound.
        if (data != null && !data.isShow) {
            holder.setText(R.id.item_bus_all_type, "查看线路")
        } else {
            holder.setText(R.id.item_bus_all_type, "收起")
        }

        if (data != null && data.isShow) {
            // The nested list is rebuilt on every bind of an expanded row, because a recycled
            // holder may last have shown a different line.
            setChildList(holder, data)
            holder.isShow(R.id.item_bus_all_rc, true)
        } else {
            holder.isShow(R.id.item_bus_all_rc, false)
        }

        // Toggles the expanded state of the line and redraws the list
        holder.bind<View>(R.id.item_bus_all_type).onClick {
            if (data != null) {
                val isShow = data.isShow
                data.isShow = !isShow
            }
            // This rebinds every row, not only the tapped one.
            notifyDataSetChanged()
        }

    }

    fun setChildList(holder: ViewHolder, data: BusLineBean?) {
        val recyclerView = holder.bind<RecyclerView>(R.id.item_bus_all_rc)
        val layout = LinearLayoutManager(context)
        layout.orientation = LinearLayoutManager.HORIZONTAL
        layout.reverseLayout = false
        layout.stackFromEnd = false
        recyclerView.layoutManager = layout
        val busList = data?.busList
        // A null busList leaves the nested RecyclerView with no adapter, so it shows no items.
        val adapter=if (busList!=null){
            AllBusChildAdapter(busList)
        }else{
            null
        }
        recyclerView.adapter = adapter
        recyclerView.isNestedScrollingEnabled = false
    }

}
