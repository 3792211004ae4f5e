/*
 * Shows invoice history with the same tab-plus-pager pattern: tabListStr feeds both InvoiceAdapter
 * and the pager's page count, and a tab click sets the pager's current item by index. The pager
 * adapter is lazy, so it is first built in initView, after the layout has been inflated.
 */
package com.dalledor.passenger.ui.invoice.activity

import android.os.Bundle
import androidx.fragment.app.FragmentPagerAdapter
import cn.kt.baselib.activity.TitleActivity
import com.dalledor.passenger.R
import com.dalledor.passenger.ui.invoice.adapter.InvoiceAdapter
import com.dalledor.passenger.ui.invoice.fragment.HistoryInnerFragment
import com.dalledor.passenger.ui.invoice.fragment.HistoryInterFragment
import kotlinx.android.synthetic.main.activity_invoice_histor.*

/**
 * 发票历史界面
 */
class InvoiceHistoryActivity:TitleActivity(){
    val tabListStr by lazy { arrayListOf("\u5168\u90e8", "\u5e02\u5185", "\u8de8\u57ce") }
    val tabAdapter by lazy { InvoiceAdapter(tabListStr) }
    private val pageAdapter by lazy {
        object : FragmentPagerAdapter(supportFragmentManager){
            /**
             * Position 2 gets a HistoryInterFragment and every other position gets a
             * HistoryInnerFragment.
             */
            override fun getItem(position: Int): androidx.fragment.app.Fragment {
                return when(position){
                    0-> HistoryInnerFragment()
                    2-> HistoryInterFragment()
                    else-> HistoryInnerFragment()
                }
            }
            override fun getCount(): Int {
                return tabListStr.size
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invoice_histor)
        initView()
    }

    private fun initView() {
        tv_title.text = "\u53d1\u7968\u5386\u53f2"
        av_invoicehistory_tab.setAdapter(tabAdapter)
        av_invoicehistory_tab.setOnClickListener { position->
            av_invoicehistory_viewPager.currentItem = position
        }
        // With three pages and a limit of 3, no page is destroyed when moving between tabs.
        av_invoicehistory_viewPager.offscreenPageLimit = 3
        av_invoicehistory_viewPager.adapter = pageAdapter
    }
}
