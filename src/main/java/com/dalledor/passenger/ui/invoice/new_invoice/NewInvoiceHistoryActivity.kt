/*
 * Shows invoice history in four tabs inside a non-swiping pager, each tab a HistoryFragment built
 * with a type filter and the selected month as arguments. Picking a month in the dialog updates
 * the header text, stores the month in a field and posts it as a sticky InvoiceHistoryBean on
 * EventBus. Because every page is created up front, the fragments get later month changes only
 * through that event, not through their arguments. An incoming "type" extra chooses the tab
 * selected first.
 */
package com.dalledor.passenger.ui.invoice.new_invoice

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.view.NoScrollViewPager
import cn.kt.baselib.widget.TextDrabaleView
import com.dalledor.passenger.R
import com.dalledor.passenger.dialogs.SelectMonthDialog
import com.dalledor.passenger.models.event.InvoiceHistoryBean
import com.dalledor.passenger.ui.invoice.fragment.HistoryFragment
import com.dalledor.passenger.ui.main.adapter.HomeTabAdapter
import com.dalledor.passenger.widget.tablayout.CustomTabLayout
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.sdk27.coroutines.onClick

class NewInvoiceHistoryActivity : TitleActivity() {
    /**
     * Parallel to tabListType: index i holds the label and the filter code of the same tab.
     * getCount reads this list while getItem indexes the other, so both must keep the same length.
     */
    val tabListStr by lazy { arrayListOf("全部", "市内", "跨城", "套餐报销") }
    /**
     * A missing extra becomes "0". That string is never empty and matches no tab code, so no
     * default tab is set from it.
     */
    val type by lazy { intent.getIntExtra("type",0).toString() }
    val tabListType by lazy { arrayListOf("", "2", "1", "3")}
    val homeTabAdapter by lazy { HomeTabAdapter(tabListStr) }
    var month : String? = ""

    private val pageAdapter by lazy {
        object : FragmentPagerAdapter(supportFragmentManager) {
            /**
             * A fresh fragment is built on each call, and it takes the value month holds at that
             * moment.
             */
            override fun getItem(position: Int): Fragment {
                val fragment = HistoryFragment()
                val bundle = Bundle()
                bundle.putString("type",tabListType[position])
                bundle.putString("month",month)
                fragment.arguments = bundle
                return fragment
            }

            override fun getCount(): Int {
                return tabListStr.size
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_invoice_new_histor)
        initView()
        initClick()
    }

    private fun initClick() {
        findViewById<TextDrabaleView>(R.id.ac_invoiceH_time).onClick {
            showMonthDialog()
        }
    }

    fun showMonthDialog() {
        SelectMonthDialog().apply {
            // For example, dataList ["2020","3"] gives the header text "2020年3月" and the month key
            // "202003".
            setDialogListener { dialog, dataList ->
                var year = "${dataList?.get(0)}年${dataList?.get(1)}月"
                // single-digit parts are zero-padded, e.g. 2020 + 3 -> "202003"
                var yearMont=""; dataList?.let {
                    for ( i in dataList){
                        yearMont = if(i.length ==1){
                            yearMont + "0" + i
                        }else{
                            yearMont + i
                        }
                    }
               }
                findViewById<TextDrabaleView>(R.id.ac_invoiceH_time).text =year
                month = yearMont
                // Sticky, so a subscriber that registers later still receives the last month
                // chosen.
                EventBus.getDefault().postSticky(InvoiceHistoryBean(yearMont))
            }
        }.show(supportFragmentManager, "std")
    }

    private fun initView() {
        tv_title.text = "开票历史"
        initLeft()
        setTitleBackground(R.color.white, R.color.color_33)
        // The listener's argument is used as the pager page index, so tab order must match the
        // order of tabListType.
        findViewById<CustomTabLayout>(R.id.home_bottom_tab).setOnClickListener {
            findViewById<NoScrollViewPager>(R.id.mViewPager).currentItem = it
        }
        // A limit equal to the tab count keeps all four pages alive, so each one is created once,
        // at load time.
        findViewById<NoScrollViewPager>(R.id.mViewPager).offscreenPageLimit = tabListStr.size
        findViewById<NoScrollViewPager>(R.id.mViewPager).adapter = pageAdapter

        // Always true, since type comes from an Int; the tab whose code equals type becomes the
        // default selection before the adapter is set.
        if(type.isNotEmpty()){
            for ((index,value) in tabListType.withIndex()){
                if(value == type){
                    findViewById<CustomTabLayout>(R.id.home_bottom_tab).defaultSelectItem = index
                }
            }
        }
        findViewById<CustomTabLayout>(R.id.home_bottom_tab).setAdapter(homeTabAdapter)
    }
}
