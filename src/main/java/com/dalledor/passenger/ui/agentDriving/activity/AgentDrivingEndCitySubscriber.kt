/*
 * Handles the arrival-city response for AgentDrivingSCActivity and fills that activity's mListCity
 * and letterList. On success each group's child list is rebuilt with the same leading-entry rule
 * the activity uses, and the result is sorted and pushed to the sidebar and adapter. On error the
 * same sort-and-refresh runs on whatever the lists already hold. The list is never cached, so each
 * arrival picker sends a new request.
 */
package com.dalledor.passenger.ui.agentDriving.activity

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.R
import com.dalledor.passenger.models.CityBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.utils.LetterComparator
import com.dalledor.passenger.utils.SortComparator
import com.lzj.sidebar.SideBarLayout

import java.util.Collections

/**
 * 到达城市
 *
 */
class AgentDrivingEndCitySubscriber constructor(private val errorToast: Boolean,
                                                private val helper: RequestHelper,
                                                private val isShowDialog: Boolean,
                                                helper1: RequestHelper,
                                                b: Boolean,
                                                private val activity: AgentDrivingSCActivity) : RespSubscriber<List<CityBean>>(helper1, b) {
    override fun showToast(): Boolean {
        return errorToast
    }

    /**
     * After the base error handling and a log line, the activity's current lists are still sorted
     * and shown, so the screen ends in a consistent state, often an empty list showing
     * ac_inter_address_cityNoOpen.
     */
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")

        Collections.sort(activity.mListCity, SortComparator())
        Collections.sort(activity.letterList, LetterComparator())
        activity.findViewById<SideBarLayout>(R.id.ac_inter_sidebar).setLetters(activity.letterList)
        activity.adapter.apply {
            setData(activity.mListCity)
            notifyDataSetChanged()
        }
    }

    /**
     * A null response or null data adds nothing, and the current, possibly empty, lists are sorted
     * and shown.
     */
    override fun onSuccess(t: Resp<List<CityBean>>?, s: String?) {
        t?.data?.forEach { cityBean ->
            cityBean.letter?.apply {
                activity.letterList.add(this)
            }

            cityBean.data?.forEach { caityData ->

                val list: ArrayList<CityBean.CaityData> = arrayListOf()
                // If the first child's name differs from the group's name, an entry built from the
                // group name and that child is added first, giving [group, child0, child1, ...].
                caityData.list?.forEachIndexed { index: Int, data: CityBean.CaityData ->
                    if (index == 0) {
                        if (data.name != caityData.name) {
                            CityBean.CaityData().apply {
                                setData(caityData.name.toString(), data)
                                list.add(this)
                            }
                        }
                    }
                    list.add(data)
                }

                caityData.list = list
                caityData.setPinYin()
                activity.mListCity.add(caityData)
            }
        }

        Collections.sort(activity.mListCity, SortComparator())
        Collections.sort(activity.letterList, LetterComparator())
        activity.findViewById<SideBarLayout>(R.id.ac_inter_sidebar).setLetters(activity.letterList)
        activity.adapter.apply {
            setData(activity.mListCity)
            notifyDataSetChanged()
        }
    }

}
