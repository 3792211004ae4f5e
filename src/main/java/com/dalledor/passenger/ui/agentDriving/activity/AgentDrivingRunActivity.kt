/*
 * Map-based trip screen for a designated-driving order. The base class takes its layout and map
 * view from getLayout and getMapView, and initMapView only calls locationClick. The bottom area
 * holds ADCancelFragment. A sticky AdcOrderCancelBean event opens the cancel-confirmation dialog,
 * whose choices lead either to cancelOrder or to a call to customer service.
 */
package com.dalledor.passenger.ui.agentDriving.activity

import android.os.Bundle
import com.amap.api.maps.MapView
import cn.kt.baselib.models.PhoneBean
import cn.kt.baselib.models.PhoneTypeEnum
import cn.kt.baselib.utils.callPhone
import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.dialogs.CancelFeeOrderDialog
import com.dalledor.passenger.dialogs.CancelOrderDialog
import com.dalledor.passenger.models.InterIsChargeBean
import com.dalledor.passenger.models.event.AdcOrderCancelBean
import com.dalledor.passenger.ui.agentDriving.fragment.ADCancelFragment
import com.dalledor.passenger.ui.base.BaseMapViewActivity
import kotlinx.android.synthetic.main.ac_adc_run.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.support.v4.withArguments

/**
 * 描述    代驾
 */
class AgentDrivingRunActivity : BaseMapViewActivity() {// 地图跟行程
    override val mapView: MapView get() = view_topmap_mapview

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Dark status-bar icons over a transparent status bar let the map show beneath the bar.
        immersionBar.statusBarDarkFont(true).transparentStatusBar().init()
        initEventBus()
        // commitAllowingStateLoss lets the replace go through even after state has been saved, at
        // the cost of this change being lost if the activity is restored.
        supportFragmentManager.beginTransaction().replace(R.id.home_bottom_change, ADCancelFragment(), "PickUp")
                .commitAllowingStateLoss()
    }

    override val layout: Int get() = R.layout.ac_adc_run

    override fun initMapView() { // 地图初始化
        locationClick()
    }

    /**
     * Shows the fee-based cancel dialog with the charge info under the key interData; a null fee
     * is passed on as it is, and the listener ignores every choice.
     */
    fun showCanaelFeeDialog(fee: InterIsChargeBean?) {
        CancelFeeOrderDialog().withArguments("interData" to fee).apply {
            setDialogListener { _, _ -> }
            show(supportFragmentManager, "CanaelFee")
        }
    }

    fun showCanaelDialog() {
        CancelOrderDialog().withArguments("content" to "您已成功下单，如果取消订单需要重新寻找司机， 可能耽误您的行程，建议尽量不取消。").apply {
            // Code 0 from the dialog cancels the order and code 3 phones customer service; any
            // other code does nothing.
            setDialogListener { int, any ->
                when (int) {
                    0 -> {
                        cancelOrder()
                    }
                    3 -> {
                        val activity = this@AgentDrivingRunActivity
                        // The number comes from the app's base data when it is loaded; if the
                        // instance, its data or the number is null, the service_phone string
                        // resource is dialed instead.
                        val customerService = MyApplication.instance?.mAppBaseData?.customerService
                        activity.callPhone(customerService
                                ?: activity.resources.getString(R.string.service_phone),
                                true, PhoneBean(PhoneTypeEnum.SERVICE_PHONE))
                    }
                }
            }
            show(supportFragmentManager, "Canael")
        }
    }

    //取消订单
    private fun cancelOrder() {

    }

    /**
     * With sticky delivery, a cancel event posted before this activity subscribes still reaches
     * it, on the main thread; the bean's contents are never read.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun orderRefresh(bean: AdcOrderCancelBean) {
        showCanaelDialog()
    }
}
