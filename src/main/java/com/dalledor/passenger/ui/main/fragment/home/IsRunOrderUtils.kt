/*
 * Lazily creates one process-wide holder for the order status fields inherited from
 * IsOrderingBean. Callers obtain it with get() and refresh it by copying a bean into it with
 * setData.
 */
package com.dalledor.passenger.ui.main.fragment.home

import com.dalledor.passenger.models.IsOrderingBean

class IsRunOrderUtils private constructor() : IsOrderingBean() {
    companion object {
        private var instance: IsRunOrderUtils? = null

        private fun setInstance(utils: IsRunOrderUtils) {
            instance = utils
        }

        private fun getInstance(): IsRunOrderUtils? {
            if (instance == null) {
                instance = IsRunOrderUtils()
            }
            return instance
        }

        fun get(): IsRunOrderUtils = getInstance()!!
    }

    /**
     * A null bean sets all four fields to null rather than leaving the old values in place.
     */
    fun setData(bean: IsOrderingBean?) {
        orderInnerOT = bean?.orderInnerOT
        listOrder = bean?.listOrder
        orderingInner = bean?.orderingInner
        orderingInter = bean?.orderingInter
    }
}
