/*
 * Goes through toString so BigDecimal gets the shortest decimal text: 0.1 + 0.2 returns 0.3, not
 * 0.30000000000000004.
 */
package cn.kt.baselib.utils

import java.math.BigDecimal

/**
 * 精确的加减运算（BigDecimal，避免浮点误差）
 */
object NumberCalculateUtil {

    fun add(v1: Double, v2: Double): Double = BigDecimal(v1.toString()).add(BigDecimal(v2.toString())).toDouble()

    fun sub(v1: Double, v2: Double): Double = BigDecimal(v1.toString()).subtract(BigDecimal(v2.toString())).toDouble()
}
