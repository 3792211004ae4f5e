/*
 * Supplies a fragment pager with one ImageFragment per URL in mUrls, indexed by page position.
 * getItem and getCount both read the list directly, so the page count follows its size.
 */
package cn.kt.baselib.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import cn.kt.baselib.fragment.ImageFragment

/**
 * Description: vp+Fragment展示图片
 */
class ImagePagerAdapter(fragmentManager: FragmentManager, var mUrls:ArrayList<String>) : FragmentPagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment {
        return ImageFragment.newInstance(mUrls[position])
    }

    override fun getCount(): Int {
        return mUrls.size
    }

}
