/*
 * Shows the fragment_home_nodata layout as a static placeholder; nothing happens when it first
 * becomes visible.
 */
package com.dalledor.passenger.ui.main.fragment.home

import cn.kt.baselib.fragment.BaseFragment
import com.dalledor.passenger.R

class NoDataFragment : BaseFragment() {
    override fun contentViewId(): Int = R.layout.fragment_home_nodata

    override fun onFirstVisibleToUser() {

    }
}
