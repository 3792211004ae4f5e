/*
 * Carries one flag telling whether today is a working day, false by default.
 */
package com.dalledor.passenger.models

/**
 * 当日是否工作
 */
class TodayIsWorkBean {
    var isWork = false
}
