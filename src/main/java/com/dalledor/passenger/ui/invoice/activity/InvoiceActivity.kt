/*
 * Shows a two-tab screen where the tab strip and the ViewPager are both driven by tabListStr, so
 * the number of tabs always equals the number of pages. A tab click moves the pager to that index,
 * and the right title button opens InvoiceHistoryActivity. onCreate inflates the layout before
 * initView and initClick because both reach views through the synthetic layout references.
 */
package com.dalledor.passenger.ui.invoice.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import cn.kt.baselib.activity.TitleActivity
import com.dalledor.passenger.R
import com.dalledor.passenger.ui.invoice.adapter.InvoiceAdapter
import com.dalledor.passenger.ui.invoice.fragment.InnerInvoiceFragment
import com.dalledor.passenger.ui.invoice.fragment.InterInvoiceFragment
import kotlinx.android.synthetic.main.activity_invoice.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class InvoiceActivity : TitleActivity() {

    /**
     * This is the single source of the tab labels, and its size is also the pager's page count.
     */
    val tabListStr by lazy { arrayListOf("\u5e02\u5185", "\u8de8\u57ce") }
    val tabAdapter by lazy { InvoiceAdapter(tabListStr) }
    private val pageAdapter by lazy {
        object : FragmentPagerAdapter(supportFragmentManager){
            /**
             * Position 1 gets an InterInvoiceFragment and every other position gets an
             * InnerInvoiceFragment; a fragment is built only when the pager has none cached for
             * that position.
             */
            override fun getItem(position: Int): Fragment {
                return when(position){
                    0-> InnerInvoiceFragment()
                    1-> InterInvoiceFragment()
                    else-> InnerInvoiceFragment()
                }
            }
            override fun getCount(): Int {
                return tabListStr.size
            }

        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invoice)
        initView()
        initClick()
    }


    private fun initClick() {
        tv_right.onClick {
            av_invoice_viewPager.currentItem
            startActivity<InvoiceHistoryActivity>()
        }
    }


    private fun initView() {
        av_invoice_tab.setAdapter(tabAdapter)
        av_invoice_tab.setOnClickListener { position->
            av_invoice_viewPager.currentItem = position
        }
        // A limit of 3 is above the two pages, so both fragments stay alive while switching tabs.
        av_invoice_viewPager.offscreenPageLimit = 3
        av_invoice_viewPager.adapter = pageAdapter
        tv_title.text = "\u5f00\u5177\u53d1\u7968"
        tv_right.text = "\u5f00\u5177\u5386\u53f2"
    }
}
