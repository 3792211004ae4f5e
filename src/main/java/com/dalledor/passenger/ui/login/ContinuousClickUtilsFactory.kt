/*
 * Acts as a function object that builds and returns a new ContinuousClickUtils on every
 * invocation.
 */
package com.dalledor.passenger.ui.login

import com.dalledor.passenger.utils.ContinuousClickUtils

/**
 * @Description LoginActivity的连续点击
 */
object ContinuousClickUtilsFactory: () -> ContinuousClickUtils {
    override fun invoke(): ContinuousClickUtils {
        return ContinuousClickUtils()
    }
}
