/*
 * Every field has a default, so it can be built with no arguments.
 */
package com.dalledor.passenger.models.event

class OrderReTimeBean(var isThis:Boolean=true,var showText:String="",var time:String="") {//进入倒计时面板
}
