/*
 * Replaces the activity's address list with each new batch of search results and gives the
 * refreshed list to the address adapter to display.
 */
package com.dalledor.passenger.ui.base

import com.dalledor.passenger.models.SearchAddressBean

class SearchResultHandler(private val inputHandler: SearchInputHandler) : (ArrayList<SearchAddressBean>) -> Unit {
    override fun invoke(it: ArrayList<SearchAddressBean>) {
        with(inputHandler) {
            activity.mListAddress.clear()
            activity.mListAddress.addAll(it)
            activity.addressAdapter.setData(activity.mListAddress)
        }
    }

}
