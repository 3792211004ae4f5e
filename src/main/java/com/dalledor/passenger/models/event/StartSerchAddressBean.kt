/*
 * Event telling the home screen which tab's departure field was tapped.
 */
package com.dalledor.passenger.models.event

/**
 * 首页点击出发地：type 说明是市内还是城际页签。
 */
class StartSerchAddressBean(var type: Type) {
    enum class Type {
        STARTSERCH_INNER,
        STARTSERCH_INTER
    }
}
