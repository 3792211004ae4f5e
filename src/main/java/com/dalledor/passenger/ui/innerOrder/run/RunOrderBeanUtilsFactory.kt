/*
 * Exposes RunOrderBeanUtils.get() as a no-argument function object.
 */
package com.dalledor.passenger.ui.innerOrder.run

private object RunOrderBeanUtilsFactory : () -> RunOrderBeanUtils{
    override fun invoke(): RunOrderBeanUtils {
        return RunOrderBeanUtils.get()
    }
}
