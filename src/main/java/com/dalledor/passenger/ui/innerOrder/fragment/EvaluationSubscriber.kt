/*
 * Finishes the trip-evaluation flow started by OrderArriveFragment.orderEvaluation. When the
 * server returns the saved comment, it shows the star rating converted by
 * orderBeanUtils.getRating, replaces the prompt with the completed text and hides the hint. It
 * also removes the click listener so the evaluation dialog can no longer be opened, which matches
 * what initClick does for an order that already has a rating.
 */
package com.dalledor.passenger.ui.innerOrder.fragment

import android.util.Log
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.gone
import com.dalledor.passenger.R
import com.dalledor.passenger.models.EvaluationCommentBean
import com.dalledor.passenger.models.Resp
import com.dalledor.passenger.net.RespSubscriber

class EvaluationSubscriber(private val errorToast: Boolean,
                           private val helper: RequestHelper,
                           private val isShowDialog: Boolean,
                           requestHelper: RequestHelper,
                           showProgress: Boolean,
                           private val fragment: OrderArriveFragment) :
        RespSubscriber<EvaluationCommentBean>(requestHelper, showProgress) {

    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        Log.e("utils", "code = $code , msg = $msg ")
    }

    override fun onSuccess(resp: Resp<EvaluationCommentBean>?, message: String?) {
        // Without data in the response nothing changes, and the evaluation row stays clickable.
        resp?.data?.let {
            fragment.requireView().findViewById<RatingBar>(R.id.view_evaluation_roomRatingBar).rating = fragment.orderBeanUtils.getRating(it.starRating)
            fragment.requireView().findViewById<TextView>(R.id.fragment_order_comment_text).text = "已匿名评价完成！"
            fragment.requireView().findViewById<TextView>(R.id.fragment_order_comment_text_hint).gone()
            fragment.requireView().findViewById<View>(R.id.view_order_evaluation).setOnClickListener(null)
        }
    }
}
