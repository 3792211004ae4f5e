/*
 * Binds each priced car type row (type name, price, picture) and keeps a running list of the rows
 * the user has ticked. A tap on a row's rules icon reaches the base adapter's item listener, which
 * the caller installs with setThisItemClickListener. That handler toggles the row's checkbox,
 * updates the bean's isSelect flag and selectList, then passes the list to the caller.
 */
package com.dalledor.passenger.ui.innerOrder.adapter

import android.view.View
import android.widget.CheckBox

import cn.kt.baselib.adapter.BaseRecyclerAdapter
import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder

import com.dalledor.passenger.R
import com.dalledor.passenger.models.QueryPriceBean

class CreateOrderAdapter(data: List<QueryPriceBean>) :
    HFRecyclerAdapter<QueryPriceBean>(data, R.layout.item_create_order) {

    /**
     * Holds the selected beans in the order they were ticked: a bean is added when its box becomes
     * checked and removed when it becomes unchecked.
     */
    val selectList: ArrayList<QueryPriceBean> by lazy { arrayListOf<QueryPriceBean>() }

    override fun onBind(holder: ViewHolder, position: Int, data: QueryPriceBean?) {
        holder.setText(R.id.item_createO_type, data?.carTypeName)
        holder.setText(R.id.item_createO_price, data?.price)
        holder.setImageURI(R.id.item_createO_icon, data?.picture)
        // Only the rules icon fires the listener, and the icon's view is the one passed on to
        // onItemClick.
        holder.setOnClickListener(R.id.item_createO_rules_icon) {
            mOnItemClickListener?.onItemClick(it, position)
        }
    }

    fun setThisItemClickListener(listener: (view: View?, position: Int, selectList: ArrayList<QueryPriceBean>) -> Unit) {
        mOnItemClickListener = object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                val item_createO_select = view?.findViewById<CheckBox>(R.id.item_createO_select)
                if (item_createO_select != null) {
                    item_createO_select.isChecked = !item_createO_select.isChecked
                }
                // If no checkbox is found under the clicked view, the item is marked unselected
                // and removed from selectList; removing a bean that is not in the list changes
                // nothing.
                getItemData(position)?.isSelect = item_createO_select?.isChecked ?: false
                if (item_createO_select?.isChecked == true) {
                    selectList.add(getItemData(position))
                } else {
                    selectList.remove(getItemData(position))
                }
                listener(view, position, selectList)
            }
        }
    }

}
