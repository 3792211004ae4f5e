/*
 * Builds AMap marker options from inflated layouts, loads the safety-message marquee, and fills
 * the coupon-package strip. setMarks inflates a layout chosen by type and fills its texts from
 * MarkDataBean, then renders the view to a bitmap that serves as the marker icon. setSecurityText
 * serves SecurityTextUtils' cached messages when there are any; otherwise it posts a request, and
 * SecurityTextSubscriber1 stores the result and calls next. addCouponPackage shows the given view
 * and sets up a horizontal list whose clicks open coupon pages.
 */
package com.dalledor.passenger.utils

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.visible
import cn.kt.baselib.widget.TextDrabaleView
import cn.velviren.amaplib.util.convertViewToBitmap

import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.dalledor.passenger.R
import com.dalledor.passenger.application.MyApplication
import com.dalledor.passenger.models.MarkDataBean
import com.dalledor.passenger.models.SafetyMessageBean
import com.dalledor.passenger.models.event.CouponPListBean
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.ui.coupon.activity.CouponPInfoActivity
import com.dalledor.passenger.ui.coupon.activity.CouponPListActivity
import com.dalledor.passenger.ui.main.adapter.CouponPackageAdapter
import com.dalledor.passenger.ui.main.adapter.SortMarqueeAdapter

import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * Types 0, 1, 10 and 11 fill address and time texts from data. Types 2 through 5 and any other
 * value only inflate a fixed layout.
 */
fun Context.setMarks(type: Int, data: MarkDataBean? = null): MarkerOptions {
    val view = when (type) {
        0 -> { //时间组件
            val view = View.inflate(this, R.layout.view_mark_timestart, null).also {
                it.findViewById<TextView>(R.id.marker_image).background = getDrawable(R.mipmap.icon_mark_start)
                it.findViewById<View>(R.id.view_marker_top).findViewById<TextView>(R.id.view_orderwindow_text).text = data?.address.toString()
                it.findViewById<View>(R.id.view_marker_top).findViewById<TextView>(R.id.view_orderwindow_time).text = "${data?.time}分钟"
            }
            view

        }
        2 -> { //城市字样标识
            View.inflate(this, R.layout.view_orderwindow_icon, null)
        }
        1 -> {//到达时间Marker
            val view = View.inflate(this, R.layout.view_mark_timeend, null).also {
                it.findViewById<TextView>(R.id.marker_image).background = getDrawable(R.mipmap.icon_mark_end)
                it.findViewById<View>(R.id.view_marker_top).findViewById<TextView>(R.id.view_orderwindow_text).text = data?.address.toString()
                it.findViewById<View>(R.id.view_marker_top).findViewById<TextView>(R.id.view_orderwindow_time).text = data?.endTime.toString()
                // These two values are set without toString, so a null data leaves these fields
                // empty in TextView, whereas address and endTime show the word null.
                it.findViewById<View>(R.id.view_marker_top).findViewById<TextView>(R.id.view_orderwindow_mileage).text = data?.mileage
                it.findViewById<View>(R.id.view_marker_top).findViewById<TextView>(R.id.view_orderwindow_expendTime).text = data?.expendTime
            }
            view

        }
        3 -> {//司乘订单开始地点
            val view = View.inflate(this, R.layout.view_orderrun_start, null)
            view
        }
        4 -> {//司乘订单结束地点
            val view = View.inflate(this, R.layout.view_orderrun_end, null)
            view
        }
        5 -> { //司机车辆定位
            val view = View.inflate(this, R.layout.view_orderrun_driver, null)
            view
        }
        10 -> { //实时订单开始地址Marker
            val view = View.inflate(this, R.layout.view_mark_start, null).also {
                it.findViewById<TextView>(R.id.view_orderwindow_text).text = data?.address.toString()
            }
            view

        }
        11 -> { //实时订单到达地址Marker
            val view = View.inflate(this, R.layout.view_mark_end, null).also {
                it.findViewById<TextView>(R.id.view_orderwindow_text).text = data?.address.toString()
            }
            view

        }
        else -> {
            View.inflate(this, R.layout.view_orderwindow_start, null)
        }
    }

    // Without data, the marker sits at 0.0, 0.0. The icon is a bitmap snapshot of the filled view,
    // so all texts must be set before this point.
    return MarkerOptions().position(
        LatLng(
            data?.lat ?: 0.0,
            data?.lng ?: 0.0
        )
    ).draggable(true).icon(BitmapDescriptorFactory.fromBitmap(view.convertViewToBitmap()))
}

/**
 * Overload for a ready-made view and position. The view is snapshotted to a bitmap, so changes
 * made to it after this call do not reach the marker.
 */
fun Context.setMarks(latLng: LatLng, view: View, rotateAngle: Float? = null) =
    MarkerOptions().position(latLng).draggable(true)
        .icon(BitmapDescriptorFactory.fromBitmap(view.convertViewToBitmap())).also {
        // Any non-null angle rotates the marker by the passed value.
        if (rotateAngle != null) {
            it.rotateAngle(rotateAngle)
        }
    }

/**
 * 安全警告 滚动文字
 */
fun Context.setSecurityText(
    requestHelper: RequestHelper, isAdd: Boolean,
    next: ((Boolean, SortMarqueeAdapter) -> Unit)
) {
    // A new list is built on each call, so the adapter holds its own copy of the entries rather
    // than the cache's list object.
    val list = arrayListOf<SafetyMessageBean>()
    // The check is true only for a non-null, non-empty cache. Otherwise the messages are posted
    // for station "2" and MyApplication.cityCode, with toasts off, and SecurityTextSubscriber1
    // fills list and calls next.
    if (SecurityTextUtils.get().mSecurityTextList?.isNullOrEmpty() == false) {
        //有数据加载现在的就好
        SecurityTextUtils.get().mSecurityTextList.forEach {
            list.add(it)
        }
        // The cache was non-empty, so next always gets true on this path, with an adapter built on
        // the receiver Context.
        next.invoke(list.isNotEmpty(), SortMarqueeAdapter(SafetyMessageActivity@ this, list))
    } else {
        //没数据就获取在加载
        Api.get()
            .post("passenger/message/customer/show", mapOf("station" to "2", "cityCode" to MyApplication.cityCode).toRequestBody())
            .defaultScheduler()
            .subscribe(SecurityTextSubscriber1(false, requestHelper, true, requestHelper, true, this, list, next))
    }
}

/**
 * 显示优惠券包列表，点击更多或条目时打开对应页面
 */
fun Fragment.addCouponPackage(bean: CouponPListBean, view: View) {
    // The container is shown before its list is populated from bean.data.
    view.visible()
    val mTextur = view.findViewById<RecyclerView>(R.id.view_home_coupon_package_recycler)
    val mMore = view.findViewById<TextDrabaleView>(R.id.view_home_coupon_package_more)
    mTextur.layoutManager = LinearLayoutManager(this.context, RecyclerView.HORIZONTAL, false)
    val adapter = CouponPackageAdapter(bean.data)
    // requireActivity() throws if the fragment is no longer attached when More is tapped. No
    // extras are passed to CouponPListActivity.
    mMore.onClick {
        AnkoInternals.internalStartActivity(requireActivity(), CouponPListActivity::class.java, arrayOf())

    }
    // The tapped entry, taken from adapter.getItemData(position), is passed to CouponPInfoActivity
    // under the extra key "data".
    adapter.setOnItemClickListener { _, position ->
        AnkoInternals.internalStartActivity(requireActivity(), CouponPInfoActivity::class.java, arrayOf("data" to adapter.getItemData(position)))
    }
    // Disabling nested scrolling stops this list from sending nested scroll events to its parent.
    mTextur.isNestedScrollingEnabled = false
    mTextur.adapter = adapter
}
