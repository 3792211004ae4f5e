/*
 * Handles the reply to a network configuration request by storing the result in
 * MyApplication.instance.networkConfigBean. On an error it stores an empty NetworkConfigBean,
 * shows a toast and still calls emqConnect. On success it stores the payload and connects if one
 * arrived. If the payload is null it stores an empty bean and shows a toast, without connecting.
 */
package com.dalledor.passenger.application

import android.content.Context
import android.util.Log
import android.widget.Toast

import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.log

import com.dalledor.passenger.models.NetworkConfigBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.RespSubscriber

class NetworkConfigSubscriber(private val errorToast: Boolean, private val helper: RequestHelper, private val isShowDialog: Boolean,
		requestHelper: RequestHelper, showDialog: Boolean?, private val context: Context, private val toastContext: Context,
		private val application: MyApplication)
	: RespSubscriber<NetworkConfigBean>(requestHelper, showDialog) {

	/**
	 * Tells the base subscriber whether to toast errors, using the errorToast flag from the
	 * constructor.
	 */
	override fun showToast(): Boolean = errorToast

	override fun onError(code: Int, msg: String) {
		super.onError(code, msg)
		Log.e("utils", "code = $code , msg = $msg ")
		Toast.makeText(toastContext, "未获取到网络配置信息", Toast.LENGTH_SHORT).show()
		// An empty bean replaces any earlier config, so later readers get defaults rather than a
		// stale or null value.
		MyApplication.instance?.networkConfigBean = NetworkConfigBean()
		application.emqConnect()
	}

	override fun onSuccess(resp: Resp<NetworkConfigBean>?, msg: String?) {
		context.log("networkConfigBean = ${resp?.data}")
		if (resp?.data != null) {
			MyApplication.instance?.networkConfigBean = resp?.data ?: null
			application.emqConnect()
		} else {
			MyApplication.instance?.networkConfigBean = NetworkConfigBean()
			Toast.makeText(context, "未获取到网络配置信息", Toast.LENGTH_SHORT).show()
		}
	}
}
