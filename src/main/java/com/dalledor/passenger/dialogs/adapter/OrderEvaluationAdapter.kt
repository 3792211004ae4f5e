/*
 * Shows evaluation options as a list of tappable tags, each labelled with its commentName. A tag
 * that is selected gets the highlighted background and main text colour, and an unselected one
 * gets the grey background and text. A tap flips the item's own isSelect flag and repaints that
 * row directly, then passes the tap on to mOnItemClickListener. The selection state is kept only
 * on the data objects, so callers read isSelect from the list.
 */
package com.dalledor.passenger.dialogs.adapter

import android.view.View
import androidx.core.content.ContextCompat
import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder
import com.dalledor.passenger.R
import com.dalledor.passenger.models.EvaluationInfoData

class OrderEvaluationAdapter(mData: MutableList<EvaluationInfoData>) : HFRecyclerAdapter<EvaluationInfoData>(mData, R.layout.item_orderevaluation) {
    override fun onBind(holder: ViewHolder, position: Int, data: EvaluationInfoData) {
        holder.setText(R.id.item_evaluation_text, data.commentName)
        // Every bind repaints from isSelect, so a recycled row takes the style of its current item
        // and not its previous one.
        if (data.isSelect) {
            holder.itemView.background = ContextCompat.getDrawable(context, R.drawable.line_10r_6bb_bg)
            holder.setTextColor(R.id.item_evaluation_text, R.color.color_main)
        } else {
            holder.itemView.background = ContextCompat.getDrawable(context, R.drawable.line_10r_33_bg)
            holder.setTextColor(R.id.item_evaluation_text, R.color.color_33)
        }
    }

    override fun initItemClickListener(holder: ViewHolder?, position: Int) {
        holder?.itemView?.apply {
            setOnClickListener{view ->
                val tag = getItemData(position)
                // Toggles in place and leaves other items alone, so any number of tags can be
                // selected at once.
                tag?.let { it.isSelect = !it.isSelect }
                // Repaints the view here because no adapter notify call follows the toggle.
                if (tag != null && tag.isSelect) {
                    view.background = ContextCompat.getDrawable(this@OrderEvaluationAdapter.context, R.drawable.line_10r_6bb_bg)
                    holder.setTextColor(R.id.item_evaluation_text, R.color.color_main)
                } else {
                    view.background = ContextCompat.getDrawable(this@OrderEvaluationAdapter.context, R.drawable.line_10r_33_bg)
                    holder.setTextColor(R.id.item_evaluation_text, R.color.color_33)
                }
                // The listener runs after the toggle, so it sees the new isSelect value.
                if (mOnItemClickListener != null)
                mOnItemClickListener?.onItemClick(view, position)
            }
        }
    }
}
