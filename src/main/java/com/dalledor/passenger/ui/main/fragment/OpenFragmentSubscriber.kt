/*
 * Handles the response listing the home tabs. On success, the list is stored in
 * MyApplication.homeTabList, and a HomeFragmentAdapter built from it is given to the HomeFragment.
 * On error, the failure is logged and an adapter built without a tab list is set. The fragment
 * therefore receives an adapter whether the request succeeds or fails.
 */
package com.dalledor.passenger.ui.main.fragment

import android.util.Log

import cn.kt.baselib.net.RequestHelper

import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.HomeFragmentIsOpenBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.RespSubscriber
import com.dalledor.passenger.ui.main.adapter.HomeFragmentAdapter

class OpenFragmentSubscriber(private val errorToast: Boolean,
                             private val helper: RequestHelper,
                             private val isShowDialog: Boolean,
                             helper1: RequestHelper?,
                             b: Boolean?,
                             private val homeFragment: HomeFragment,
                             fragment: HomeFragment) : RespSubscriber<List<HomeFragmentIsOpenBean>>(helper1, b) {

    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(i: Int, msg: String) {
        super.onError(i, msg)
        Log.e("utils", "code = $i , msg = $msg ")
        homeFragment.setAdapterData(HomeFragmentAdapter(homeFragment.childFragmentManager))
    }

    override fun onSuccess(resp: Resp<List<HomeFragmentIsOpenBean>>?, s: String?) {
        // A null body stores null in homeTabList and also passes null to the adapter.
        MyApplication.homeTabList = resp?.data
        homeFragment.setAdapterData(HomeFragmentAdapter(homeFragment.childFragmentManager, resp?.data))
    }
}
