/*
 * Binds each passenger row's phone and name, and forwards taps on its delete control to the shared
 * item-click listener with the tapped view and row position.
 */
package com.dalledor.passenger.ui.callproxy.adapter

import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder
import com.dalledor.passenger.R
import com.dalledor.passenger.models.CallProxyPassengerBean

class AddPassengersAdapter(mData:List<CallProxyPassengerBean>):HFRecyclerAdapter<CallProxyPassengerBean>(mData,R.layout.item_addpassenger_record) {
    override fun onBind(holder: ViewHolder, position: Int, data: CallProxyPassengerBean?) {
        holder.setText(R.id.item_addpassenger_record_phone,data?.phone)
        holder.setText(R.id.item_addpassenger_record_name,data?.name)
        holder.setOnClickListener(R.id.item_addpassenger_record_delete){
            // The listener gets the position captured when this row was bound, not one recomputed
            // at tap time.
            if (mOnItemClickListener!=null){
                mOnItemClickListener?.onItemClick(it,position)
            }
        }
    }
}
