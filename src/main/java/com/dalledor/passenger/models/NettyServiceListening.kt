package com.dalledor.passenger.models

/**
 * 长连接状态监听：type 1 已连接，0 已断开。
 */
interface NettyServiceListening {
    fun isNettyLink(type: Int)
}
