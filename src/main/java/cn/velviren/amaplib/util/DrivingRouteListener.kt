/*
 * Generic single-method callback that hands a route result of type T onward.
 */
package cn.velviren.amaplib.util

interface DrivingRouteListener<T> {
    fun drivingRoute(t: T)
}
