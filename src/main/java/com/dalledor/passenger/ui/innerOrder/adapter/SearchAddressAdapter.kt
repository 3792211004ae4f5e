/*
 * Shows address search results as a name and a detail line, and switches the leading marker
 * depending on whether the entry comes from history.
 */
package com.dalledor.passenger.ui.innerOrder.adapter

import android.widget.TextView

import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible

import com.dalledor.passenger.R
import com.dalledor.passenger.models.SearchAddressBean

class SearchAddressAdapter(mData: ArrayList<SearchAddressBean>) : HFRecyclerAdapter<SearchAddressBean>(mData, R.layout.item_searchaddress) {

    override fun onBind(holder: ViewHolder, position: Int, data: SearchAddressBean?) {
        val it_icon = holder.bind(R.id.itemview_icon) as TextView
        val it_location = holder.bind(R.id.itemview_location) as TextView
        // Both views are set on every bind, so a recycled holder never keeps the previous row's
        // marker. History rows show itemview_icon, and all other rows show itemview_location.
        if (data?.isHistory == true) {
            it_icon.visible()
            it_location.gone()
        } else {
            it_icon.gone()
            it_location.visible()
        }
        holder.setText(R.id.itemview_name, data?.addressName)
        holder.setText(R.id.itemview_dtail, data?.detailName)
    }

}
