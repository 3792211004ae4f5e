/*
 * Binds each CarInfoBean to a car card: plate, driver, colour and model text, an optional booking
 * time, the special label, remaining seats, a firm name on strips tinted by showColor, and the
 * driver avatar. The seat count decides both the action button text and whether the blur overlay
 * covers the card. isAlone only switches the button wording between picking the whole car and
 * picking a seat; setIsAlone changes it and redraws every row. Clicks are taken only on the action
 * button, and they are passed on to the item listener unless that car has no seats left.
 */
package com.dalledor.passenger.ui.interOrder.adapter

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.toTime
import cn.kt.baselib.utils.visible

import com.facebook.drawee.view.SimpleDraweeView
import com.dalledor.passenger.R
import com.dalledor.passenger.models.CarInfoBean

class InterSelectCaraAdapter(mData: List<CarInfoBean>, var isAlone: Boolean = false) : HFRecyclerAdapter<CarInfoBean>(mData, R.layout.item_inter_select_car) {


    override fun onBind(holder: ViewHolder, position: Int, data: CarInfoBean) {
        holder.setText(R.id.ac_selectseat_carId, data.vehicleNo)
        holder.setText(R.id.ac_selectseat_carName, data.driverName + "|" + data.color + "| " + data.model)
        // Only a showTime of 0 shows the riding time; any other value hides the view.
        if (data.showTime == 0) {
            visible(holder.bind(R.id.view_inter_select_time))
            holder.setText(R.id.view_inter_select_time, "预约时间: " + toTime(data.ridingTime, "MM月dd日 HH:mm"))
        } else {
            gone(holder.bind(R.id.view_inter_select_time))
        }
        // A null or empty label clears item_select_car_line.
        if (!data.specialLabel.isNullOrEmpty()) {
            holder.setText(R.id.item_select_car_line, data.specialLabel)
        } else {
            holder.setText(R.id.item_select_car_line, "")
        }
        holder.setText(R.id.view_inter_select_seat, "剩余 " + data.remainSeat + " 座")
        // view_inter_select_line gets the same label as item_select_car_line, and it is empty when
        // specialLabel is null.
        holder.setText(R.id.view_inter_select_line, data.specialLabel ?: "")

        (holder.bind(R.id.ac_selectseat_carIcon) as TextView).background = ResourcesCompat.getDrawable(context.resources,
                R.mipmap.ac_selectseat_inter_car_icon, null)
        holder.setText(R.id.view_inter_selectcar_firm, data.shortName.toString())
        // showColor is a colour string such as "#FF0000"; a car without one keeps no colour.
        val color = if (data.showColor.isNullOrEmpty()) Color.TRANSPARENT else Color.parseColor(data.showColor)
        (holder.bind(R.id.view_inter_selectcar_firmLL) as LinearLayout).setBackgroundColor(color)
        (holder.bind(R.id.view_inter_selectcar_firm_bottomLL) as LinearLayout).setBackgroundColor(color)
        // Any remainSeat other than 0 counts as bookable, so the button names an action and the
        // blur is hidden; at 0 the button reads as full and the blur overlay is shown.
        if (data.remainSeat != 0) {
            if (isAlone) {
                holder.setText(R.id.view_inter_selectcar, "选择此车")
            } else {
                holder.setText(R.id.view_inter_selectcar, "选择座位")
            }
            gone(holder.bind(R.id.item_select_car_blur))
        } else {
            holder.setText(R.id.view_inter_selectcar, "  已满  ")
            visible(holder.bind(R.id.item_select_car_blur))
        }
        (holder.bind(R.id.item_select_car_driverIcon) as SimpleDraweeView).setImageURI(data.avatar.toString())
    }

    override fun initItemClickListener(holder: ViewHolder?, position: Int) {
        // Only the action button listens, not the whole row; the position passed in here is the
        // one used later to look up the row's data.
        holder?.bind(R.id.view_inter_selectcar)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (mOnItemClickListener != null) {
                    val data = position.let { getItemData(it) }
                    when {
                        data==null -> {
                            //data为null  需要点击
                            mOnItemClickListener?.onItemClick(v, position)
                        }
                        data.remainSeat==0 -> {
                            //车满 禁止点击
                        }
                        else -> {
                            //车空   且不为null     需要点击
                            mOnItemClickListener?.onItemClick(v, position)
                        }
                    }
                }
            }
        })
    }

    /**
     * This changes only the button wording, so every row is rebound to pick up the new text.
     */
    fun setIsAlone(isAlone: Boolean) {
        this.isAlone = isAlone
        notifyDataSetChanged()
    }

}
