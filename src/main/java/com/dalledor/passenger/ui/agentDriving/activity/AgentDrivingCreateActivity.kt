/*
 * Screen for creating an agent-driving order: a map under a bottom sheet that holds a list, a
 * checkbox-bound label and a next button. onCreate sets a transparent status bar with dark icons,
 * attaches a slide callback to the sheet, fills the list and wires the clicks. initMapView, an
 * override from the base class, only triggers locationClick. While the sheet slides, the callback
 * resizes an inner LinearLayout and a top background view in step with the slide offset.
 */
package com.dalledor.passenger.ui.agentDriving.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager

import cn.kt.baselib.utils.bindCheckBox
import cn.kt.baselib.utils.log

import com.amap.api.maps.MapView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.dalledor.passenger.R
import com.dalledor.passenger.ui.agentDriving.adapter.AgentDrivingCreateAdapter
import com.dalledor.passenger.ui.base.BaseMapViewActivity

import kotlinx.android.synthetic.main.activity_agentdrivingcreate.*

import org.jetbrains.anko.dimen
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * @des 创建代驾订单
 */
class AgentDrivingCreateActivity : BaseMapViewActivity() {

    /**
     * Lazy, so the sheet view is first looked up when onCreate attaches the callback, after
     * super.onCreate has run.
     */
    val bottom: BottomSheetBehavior<RelativeLayout> by lazy { BottomSheetBehavior.from(ac_adc_bottom_sheet) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //透明状态栏
        immersionBar.statusBarDarkFont(true).transparentStatusBar().init()
        // Each callback instance caches its own sizes on the first slide, so a new instance would
        // measure again from the views' heights at that moment.
        bottom.addBottomSheetCallback(BottomSheetCallback())
        initListView()
        initClick()
    }

    /**
     * Looked up by id on every access rather than stored.
     */
    override val mapView: MapView
        get() = findViewById<MapView>(R.id.mapView)

    /***************************************************************
     **                                                           **
     **                         初始化数据                         **
     **                                                           **
     ****************************************************************/


    private fun initListView() {
        view_adc_bottom_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // The adapter is given a fixed list of four strings, "0" to "3".
        view_adc_bottom_list.adapter = AgentDrivingCreateAdapter(arrayListOf("0", "1", "2", "3"))
    }

    /***************************************************************
     **                                                           **
     **                         初始化点击事件                         **
     **                                                           **
     ****************************************************************/

    private fun initClick() {
        ac_adc_left.onClick { finish() }
        view_adc_bottom_checktext bindCheckBox item_adc_checkBox
        item_adc_checkBox.setOnCheckedChangeListener { checkbox, isChecked -> }
        // The button is enabled up front, independent of the checkbox state.
        view_adc_next.isEnabled = true
        view_adc_next.onClick { }
    }

    /***************************************************************
     **                                                           **
     **                         初始化地图                         **
     **                                                           **
     ****************************************************************/

    override fun initMapView() {
        locationClick()
    }

    /***************************************************************
     **                                                           **
     **                         下拉底部弹窗                         **
     **                                                           **
     ****************************************************************/

    class BottomSheetCallback : BottomSheetBehavior.BottomSheetCallback() {

        /**
         * dip holds the pixel size of public_space_value_30, read once on the first onSlide call
         * and reused afterwards.
         */
        var dip: Int? = null
        /**
         * bg_height keeps the background view's height from the first slide, so every later height
         * is computed from that base and growth does not accumulate.
         */
        var bg_height: Int? = null

        override fun onStateChanged(bottomSheet: View, newState: Int) {}

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            dip ?: let {
                dip = bottomSheet.context.dimen(R.dimen.public_space_value_30)
            }
            log("BottomSheetBehavior.onSlide = $slideOffset   dip = $dip   ${(dip!! * slideOffset).toInt()}")
            // Example: with dip 90 px and slideOffset 0.5 this gives 45; at offset 1 it reaches
            // 90.
            val layout_height = (dip!! * slideOffset).toInt()
            val view_adc_bottom_ll = bottomSheet.findViewById<LinearLayout>(R.id.view_adc_bottom_ll)
            val view_adc_bottom_top_bg = bottomSheet.findViewById<View>(R.id.view_adc_bottom_top_bg)
            // 重置高度
            view_adc_bottom_ll.layoutParams = view_adc_bottom_ll.layoutParams.apply {
                height = layout_height
            }
            view_adc_bottom_top_bg.layoutParams = view_adc_bottom_top_bg.layoutParams.apply {
                bg_height ?: run { bg_height = this.height }
                // Example: a base of 200 px plus 45 gives 245, so the background grows by the same
                // amount as the inner layout.
                height = bg_height!! + layout_height
            }
        }
    }

    /**
     * Layout resource id handed to the base class.
     */
    override val layout: Int get() = R.layout.activity_agentdrivingcreate
}
