/*
 * Exposes InterOrderBeanUtlis.get() as a no-argument function returning the shared order object.
 */
package com.dalledor.passenger.ui.interOrder.run

private object OrderBeanUtilsProvider : () -> InterOrderBeanUtlis {

    override fun invoke(): InterOrderBeanUtlis = InterOrderBeanUtlis.get()

}
