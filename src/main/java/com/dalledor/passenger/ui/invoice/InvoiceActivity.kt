/*
 * Shows the invoice screen as two tabs, in-city and intercity, each backed by its own fragment in
 * a ViewPager. tabListStr feeds both the tab adapter and the page count, so tabs and pages always
 * number the same, and tapping a tab moves the pager to that index. The right title button opens
 * the invoice history screen. Views are reached through synthetic properties, so initView and
 * initClick must run after setContentView.
 */
package com.dalledor.passenger.ui.invoice

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter

import cn.kt.baselib.activity.TitleActivity

import com.dalledor.passenger.R
import com.dalledor.passenger.ui.invoice.activity.InvoiceHistoryActivity
import com.dalledor.passenger.ui.invoice.adapter.InvoiceAdapter
import com.dalledor.passenger.ui.invoice.fragment.InnerInvoiceFragment
import com.dalledor.passenger.ui.invoice.fragment.InterInvoiceFragment

import kotlinx.android.synthetic.main.activity_invoice.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.sdk27.coroutines.onClick

class InvoiceActivity : TitleActivity() {
    val tabListStr by lazy { arrayListOf("市内", "跨城") }
    val tabAdapter by lazy { InvoiceAdapter(tabListStr) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invoice)

        initView()
        initClick()
    }

    private fun initClick(){
        tv_right.onClick {
            val currentItem = av_invoice_viewPager.currentItem//获取当前tab index
            startActivity<InvoiceHistoryActivity>()
        }
    }

    private fun initView() {
        av_invoice_tab.setAdapter(tabAdapter)
        // The listener receives the tapped tab index, which is used directly as the pager page
        // index.
        av_invoice_tab.setOnClickListener {
            av_invoice_viewPager.currentItem = it
        }
        // A limit of 3 is more than the two pages, so both fragments stay alive when switching
        // tabs.
        av_invoice_viewPager.offscreenPageLimit = 3
        av_invoice_viewPager.adapter = pageAdapter

        tv_title.text="开具发票"
        tv_right.text="开具历史"
    }


    private val pageAdapter by lazy {
        object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                // Index 0 is in-city and 1 is intercity; any other index falls back to the in-city
                // fragment.
                return when (position) {
                    0 -> {
                        InnerInvoiceFragment()
                    }
                    1 -> {
                        InterInvoiceFragment()
                    }
                    else -> {
                        InnerInvoiceFragment()
                    }
                }
            }

            override fun getCount(): Int {
                return tabListStr.size
            }
        }
    }
}
