/*
 * Hosts a ViewPager with a row of tappable title tabs built from setTitleList, on top of
 * BaseActivity. onCreate sets the layout, caches the titles in titleList, then builds the tabs and
 * the pager. Tab clicks and page swipes both go through setSelectItem, which uses mSelectPos to
 * keep the highlighted tab and the pager page in step. Subclasses provide the adapter, the titles,
 * the highlight drawable and, if needed, a default index.
 */
package cn.kt.baselib.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import cn.kt.baselib.R
import cn.kt.baselib.utils.log
import kotlinx.android.synthetic.main.activity_listfragment.*
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * @description
 *  1、子类需要继承 由于基本和Fragment相关，所以先定义一些提供子类复写的方法
 *      1.1 setSelectTitleBackground
 *      1.2 setPagerAdapter
 *      1.3 setTitleList
 *  2、相关包 setContentView（R.layout.activity_listfragment）
 */
abstract class BaseListFragmentActivity : BaseActivity() {
    /**
     * Tab views in title order; index n is also pager page n.
     */
    var titleViews = arrayListOf<View>()
    var titleList: List<String>? = null
    /**默认选中的角标*/
    var mSelectPos = setDefaultFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_listfragment)
        initData()
        initView()
    }

    private fun initView() {
        tv_left.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.icon_to_left_white, 0, 0, 0)
        tv_left.onClick { finish() }

        //ViewPager title
        mViewPager.offscreenPageLimit = setTitleList().size
        // The offscreen limit set just above equals the title count, so every page stays attached.
        // The adapter is expected to have one page per title.
        mViewPager.adapter = setPagerAdapter()
        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                // A swipe reaches setSelectItem, which then moves the tab highlight.
                setSelectItem(position)
            }
        })
        //初始化 头部组件
        titleList?.forEachIndexed { index, s ->
            val itemView = View.inflate(this, R.layout.view_listfragment_item, null)
            itemView.findViewById<TextView>(R.id.ac_listfra_item).apply {
                text = s
                background = null
            }
            itemView.onClick {
                // The highlight is applied at once, so a click on the tab that is already selected
                // still shows it.
                itemView.background = ContextCompat.getDrawable(act, setSelectTitleBackground())
                setSelectItem(index)
            }
            titleViews?.add(itemView)
            ac_titlelist.addView(itemView)
        }
        //Default select item
        val selectItem = titleViews[setDefaultFragment()]
        selectItem.background = ContextCompat.getDrawable(act, setSelectTitleBackground())
        mViewPager.currentItem = setDefaultFragment()
    }

    fun setSelectItem(pos: Int) {
        // With 3 tabs, pos 3 or more is logged and ignored.
        if (titleViews.size <= pos) {
            log("角标越界异常 BaseListFragmentActivity -> setSelectItem")
            return
        }
        // Setting currentItem fires onPageSelected again. By then pos equals mSelectPos, so this
        // check stops the loop.
        if (pos != mSelectPos) {
            titleViews[pos].background = ContextCompat.getDrawable(act, setSelectTitleBackground())
            // -1 means no tab was selected before, so there is nothing to clear.
            if (mSelectPos != -1) titleViews[mSelectPos].background = null
            mSelectPos = pos
            mViewPager.currentItem = pos
        }
    }

    open fun setDefaultFragment() = 0

    private fun initData() {
        titleList = setTitleList()
    }

    abstract fun setSelectTitleBackground(): Int

    abstract fun setPagerAdapter(): PagerAdapter?

    abstract fun setTitleList(): List<String>
}
