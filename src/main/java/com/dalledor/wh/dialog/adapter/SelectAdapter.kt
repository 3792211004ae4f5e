/*
 * Binds each SelectDialogGetStr as a text row and keeps at most one row highlighted. The highlight
 * is tracked twice. selectPosition lets onBind recolor rows as they are bound. select, the last
 * highlighted TextView, lets click recolor the old and new views directly without a rebind.
 */
package com.dalledor.wh.dialog.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.kt.baselib.R
import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder
import cn.kt.baselib.models.SelectDialogGetStr

class SelectAdapter(mData: List<SelectDialogGetStr>) : HFRecyclerAdapter<SelectDialogGetStr>(
    mData,
    R.layout.selestitem_car
) {

    var select: TextView? = null

    private var selectPosition = -1

    override fun onBind(holder: ViewHolder, position: Int, data: SelectDialogGetStr) {
        val select_item_car = holder.bind<TextView>(R.id.select_item_car)
        holder.setText(R.id.select_item_car, data.toString())
        select_item_car.setTextColor(ContextCompat.getColor(getContext(), if (position == selectPosition) R.color.colorAccent else R.color.color_66))
        // While nothing is selected, binding row 0 selects it, which also fires the item click
        // listener.
        if (select == null && position == 0) {
            click(holder,position)
        }
        holder.itemView.setOnClickListener {
            click(holder,position)
        }
    }

    fun click(holder: ViewHolder, position: Int){
        val view = holder.bind<TextView>(R.id.select_item_car)
        // Clears the previous highlight before marking the new view; onBind's position check
        // recolors views that are later recycled to other rows.
        select?.setTextColor(ContextCompat.getColor(getContext(), R.color.color_66))
        view.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent))
        select = view
        selectPosition = position
        if (mOnItemClickListener != null)
            mOnItemClickListener?.onItemClick(holder.itemView, position)
    }

}
