/*
 * Decodes a parallel-road status into debug logs: whether the vehicle is on or under an elevated
 * road, and whether it is on the main or auxiliary road.
 */
package cn.velviren.amaplib.models

import android.util.Log

import com.amap.api.navi.ParallelRoadListener
import com.amap.api.navi.enums.AMapNaviParallelRoadStatus

open class MyParallelRoadListener : ParallelRoadListener {

    override fun notifyParallelRoad(status: AMapNaviParallelRoadStatus?) {
        // A null status logs nothing. The two flags are checked independently, so one call can log
        // two lines, and a flag value other than 1 or 2 logs nothing.
        if (status != null && status.getmElevatedRoadStatusFlag() == 1) {
            Log.d("wlx", "当前在高架上")
        } else if (status != null && status.getmElevatedRoadStatusFlag() == 2) {
            Log.d("wlx", "当前在高架下")
        }

        if (status != null && status.getmParallelRoadStatusFlag() == 1) {
            Log.d("wlx", "当前在主路")
        } else if (status != null && status.getmParallelRoadStatusFlag() == 2) {
            Log.d("wlx", "当前在辅路")
        }
    }
}
