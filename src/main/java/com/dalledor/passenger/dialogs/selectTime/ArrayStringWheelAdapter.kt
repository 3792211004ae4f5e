/*
 * Exposes an ArrayList to a wheel picker through the WheelAdapter interface, and returns null for
 * any index outside the list.
 */
package com.dalledor.passenger.dialogs.selectTime

import com.contrarywind.adapter.WheelAdapter

class ArrayStringWheelAdapter<T>(var mData: ArrayList<T>) : WheelAdapter<T> {

    override fun getItemsCount(): Int {
        return mData.size
    }

    override fun getItem(index: Int): T? {
        return if (index in 0..mData.size-1) {
            mData[index]
        } else null
    }

    override fun indexOf(o: T): Int {
        return mData.indexOf(o)
    }
}
