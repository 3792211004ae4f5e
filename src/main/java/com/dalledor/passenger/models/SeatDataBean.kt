package com.dalledor.passenger.models

import com.example.chooseseatlibrary.models.SeatBean

import java.io.Serializable

/**
 * 座位选择类
 */
class SeatDataBean : SeatBean(), Serializable {
    var checked = false                     //当前子项是否选中
    /**
     * Sequence number of the seat detail within the priority level.
     */
    var seat = ""                           //优先级别中的 车座位明细的序号
    /**
     * Seat state merged from the route order's seat detail; -1 until merged.
     */
    var state = -1                          //与 线路order  中的 车座位明细的 状态合并
    var edit = -1                           //原始 车座位明细的 edit
    var price = -0.00                       //原始 车座位明细的 price
}
