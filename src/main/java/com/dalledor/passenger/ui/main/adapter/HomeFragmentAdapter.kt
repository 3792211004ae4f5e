/*
 * Supplies the home pager's pages from page beans, keeping only entries whose appIsOpen is 0.
 * mBeanList and mStrList are filled in the same order, so page i takes title mStrList[i]. getItem
 * turns each kept bean's displayOrderType into a fragment. noClicks holds page indexes marked as
 * not clickable.
 */
package com.dalledor.passenger.ui.main.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import cn.kt.baselib.fragment.BaseFragment
import com.dalledor.passenger.models.HomeFragmentIsOpenBean
import com.dalledor.passenger.ui.main.fragment.home.InnerFragment
import com.dalledor.passenger.ui.main.fragment.home.InterFragment
import com.dalledor.passenger.ui.main.fragment.home.NoDataFragment

class HomeFragmentAdapter(fm: FragmentManager, list: List<HomeFragmentIsOpenBean>? = null) : FragmentPagerAdapter(fm) {

    /**
     * Holds indexes into the kept list, not the input list; both setData overloads add to it
     * without clearing it.
     */
    var noClicks = arrayListOf<Int>()


    var mBeanList = arrayListOf<HomeFragmentIsOpenBean>()
    var mStrList = arrayListOf<String>()

    init {
        if (list != null) {
            setData(list)
        } else {
            setData()
        }
    }


    override fun getItem(position: Int): Fragment {
        return getFragment(mBeanList[position])
    }

    override fun getCount(): Int {
        return mBeanList.size
    }

    fun setData(list: List<HomeFragmentIsOpenBean>) {
        mBeanList.clear()
        mStrList.clear()
        list.forEach {
            if (it.appIsOpen == 0) {
                when (it.displayOrderType) {
                    4 -> {
                        // mBeanList.size before the add is the index this bean is about to take,
                        // so a type 4 bean kept third records 2.
                        noClicks.add(mBeanList.size)
                    }
                    5 -> {
                        noClicks.add(mBeanList.size)
                    }
                }
                mBeanList.add(it)
                mStrList.add(it.displayOrderName.toString())
            }
        }
    }

    /**
     * Type 1 gives InterFragment, type 2 gives InnerFragment, and any other type, including 4 and
     * 5, gives NoDataFragment.
     */
    fun getFragment(bean:HomeFragmentIsOpenBean):BaseFragment{
        return when(bean.displayOrderType){
            1 -> InterFragment()
            2 -> InnerFragment()
            else -> NoDataFragment()
        }
    }

    /**
     * Fallback when no list is given: two beans with titles, plus a third title at index 2 that is
     * marked not clickable and has no bean, so getCount returns 2.
     */
    fun setData() {
        mBeanList.clear()
        mStrList.clear()
        var bean = HomeFragmentIsOpenBean()
        bean.displayOrderName = "跨城"
        mStrList.add("跨城")
        bean.displayOrderType = 1

        var bean2 = HomeFragmentIsOpenBean()
        bean2.displayOrderName = "市内"
        mStrList.add("市内")
        bean2.displayOrderType = 2

        mStrList.add("代驾")
        noClicks.add(2)//不可点击的
        mBeanList.add(bean)


        mBeanList.add(bean2)
    }
}
