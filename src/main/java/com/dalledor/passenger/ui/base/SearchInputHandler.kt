/*
 * Each text change starts an activity search, and a SearchResultHandler built on this handler
 * receives the results.
 */
package com.dalledor.passenger.ui.base

import android.text.Editable

class SearchInputHandler(val activity: BaseAmapSelectActivity) : (Editable?) -> Unit {
    override fun invoke(editable: Editable?) {
        activity.search(editable.toString(), SearchResultHandler(this))
    }
}
