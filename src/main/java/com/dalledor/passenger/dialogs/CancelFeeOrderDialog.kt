/*
 * Shows a full-width dialog at the bottom of the screen with a cancellation fee and reason, and
 * reports the user's choice through dialogListener. Its text comes from arguments: a
 * CancelIsMoneyBean under "data", an InterIsChargeBean under "interData", or an amount string
 * under "money". The keys are checked in that order, so when several are present the later ones
 * overwrite the text set earlier.
 */
package com.dalledor.passenger.dialogs

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.kt.baselib.fragment.BaseDialogFragment
import cn.kt.baselib.utils.gone
import cn.kt.baselib.widget.TextDrabaleView

import com.dalledor.passenger.R
import com.dalledor.passenger.models.CancelIsMoneyBean
import com.dalledor.passenger.models.InterIsChargeBean

import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.wrapContent

class CancelFeeOrderDialog : BaseDialogFragment<String>() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// STYLE_NO_FRAME with R.style.Dialog drops the default dialog frame, so the inflated
		// layout draws all of its own chrome.
		setStyle(STYLE_NO_FRAME, R.style.Dialog)
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		// Sizing is applied here, once the dialog window exists, so it spans the screen width and
		// sits at the bottom.
		dialog?.window?.setLayout(matchParent, wrapContent)
		dialog?.window?.setGravity(Gravity.BOTTOM)
		dialog?.setCanceledOnTouchOutside(false)
		// Back presses and outside taps are ignored, so only the buttons in the layout can close
		// it.
		dialog?.setCancelable(false)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.dialog_cancelfeeorder, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// A null bean still fills the views, because let runs on null: the hint becomes empty and
		// the amount shows "0.00 元".
		if (arguments?.containsKey("data") == true) {
			arguments
					?.getParcelable<CancelIsMoneyBean>("data").let {
						requireView().findViewById<TextView>(R.id.dialog_cancel_hint).text = it?.cancelType ?: ""
						requireView().findViewById<TextView>(R.id.dialog_cancel_money).text = "${it?.cancelMoney ?: "0.00"} 元"
					}
		}

		if (arguments?.containsKey("interData") == true) {
			arguments
					?.getParcelable<InterIsChargeBean>("interData").let {
						requireView().findViewById<TextView>(R.id.dialog_cancel_hint).text = it?.cancelReason ?: ""
						requireView().findViewById<TextView>(R.id.dialog_cancel_money).text = "${it?.charge ?: "0.00"} 元"
					}
		}
		// The plain amount form shows only the fee and hides the hint line, even if a bean filled
		// it above.
		if (arguments?.containsKey("money") == true) {
			arguments
					?.getString("money").let {
				requireView().findViewById<TextView>(R.id.dialog_cancel_money).text = "${it ?: "0.00"} 元"
			}
			requireView().findViewById<TextView>(R.id.dialog_cancel_hint).gone()
		}
		// Left reports 0 and right reports 1. dismissAllowingStateLoss avoids an exception if the
		// host state was already saved.
		requireView().findViewById<TextView>(R.id.dialog_cancel_left).onClick {
			dialogListener?.onClick(0, "")
			dismissAllowingStateLoss()
		}
		requireView().findViewById<TextView>(R.id.dialog_cancel_right).onClick {
			dialogListener?.onClick(1, "")
			dismissAllowingStateLoss()
		}
		// The close icon dismisses without calling the listener, so callers see no choice.
		requireView().findViewById<TextDrabaleView>(R.id.dialog_cancel_cancel).onClick {
			dismissAllowingStateLoss()
		}
	}

}
