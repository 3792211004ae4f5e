/*
 * Holds one shared InterOrderInfoBean object that order screens can read and update.
 */
package com.dalledor.passenger.ui.interOrder.run

import com.dalledor.passenger.models.InterOrderInfoBean

class InterOrderBeanUtlis : InterOrderInfoBean() {

    companion object {

        // Lazily created on first access
        private var instance: InterOrderBeanUtlis? = null
            get() {
                if (field == null) {
                    field = InterOrderBeanUtlis()
                }
                return field
            }

        /**
         * Reads instance through its getter, which creates the object on first access, so later
         * calls return that same object.
         */
        fun get(): InterOrderBeanUtlis {
            return instance ?: throw NullPointerException()
        }
    }
}
