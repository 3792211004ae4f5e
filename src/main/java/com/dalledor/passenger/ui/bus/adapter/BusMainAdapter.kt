/*
 * Shows groups of bus lines. onBind sets each group's title, then setChildItem rebuilds the row's
 * LinearLayout with one inflated child per BusLineBean in data.list. Each child shows the line
 * name, an optional destination hint and an arrival status picked from its bus info. Group clicks
 * and child clicks both go through onAdapterItemClickListener, which setClickListener fills from a
 * lambda.
 */
package com.dalledor.passenger.ui.bus.adapter

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import com.dalledor.passenger.R
import com.dalledor.passenger.models.BusLineBean
import com.dalledor.passenger.models.BusMainListAdapterBean
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColor

class BusMainAdapter(mData: ArrayList<BusMainListAdapterBean>) :
    HFRecyclerAdapter<BusMainListAdapterBean>(mData, R.layout.item_basemain) {

    override fun onBind(holder: ViewHolder, position: Int, data: BusMainListAdapterBean?) {
        holder.setText(R.id.item_bus_main_site, data?.title)
        holder.setText(R.id.item_bus_main_site_size, "2个站台")
        // Cleared before setChildItem runs, so the two-line cap there does not apply from here and
        // every line in data.list is inflated.
        data?.isShowChild = false
        setChildItem(holder, position, data)
        holder.setOnClickListener(R.id.item_bus_main_root) {
            // Hands the listener a new, empty BusLineBean, not an entry of data.list.
            onAdapterItemClickListener?.onItemClick(holder.itemView, position, BusLineBean())
        }
        holder.isShow(R.id.item_bus_main_LL, true)
    }

    fun setChildItem(holder: ViewHolder, position: Int, data: BusMainListAdapterBean?){
        val ll = holder.bind(R.id.item_bus_main_LL) as LinearLayout
        // Holders are recycled, so without clearing, a previous group's children would stay
        // appended.
        ll.removeAllViews()
        // when showChild is set and there are at least two lines, only the first two are shown
        val size = if(data?.isShowChild == true && (data.list?.size ?: 0 >= 2)) 2 else data?.list?.size ?:0
        for (i in 0 until size){
            val item = data?.list?.get(i)
            // Not attached here; addView appends it once it is configured.
            val view = LayoutInflater.from(context).inflate(R.layout.item_ibus_main_child,ll,false)
            view.findViewById<TextView>(R.id.item_bus_main_child_title).text = item?.lineName ?: ""
            var hint = item?.finalName
            // Children are freshly inflated on each bind, so the hint is only ever made visible,
            // never hidden.
            if(!hint.isNullOrEmpty()){
                val hintView = view.findViewById<TextView>(R.id.item_bus_main_child_hint)
                hintView.text = "开往 $hint"
                hintView.visible()
            }
            var typeIcon = view.findViewById<TextView>(R.id.item_bus_main_child_typeIcon)
            var type = view.findViewById<TextView>(R.id.item_bus_main_child_type)
            var type2 = view.findViewById<TextView>(R.id.item_bus_main_child_type2)
            val info = item?.bus
            // Without bus info the text is grey and the signal icon is hidden.
            if (info == null){
                type.text ="暂无运营车辆"
                type.textColor = ContextCompat.getColor(context, R.color.color_33)
                typeIcon.gone()
                type.visible()
            }else{
                // Index 0 takes the orange arriving-soon branch. Any other value shows stops and
                // minutes, e.g. index 3 and minute 5 give "3站·5分钟" in blue.
                if( info.index != null && info.index == 0){
                    type.text ="即将到站"
                    type.textColor = ContextCompat.getColor(context, R.color.color_fd8)
                    typeIcon.background = ContextCompat.getDrawable(context,R.mipmap.icon_signal_orange)
                    if(!info.nextBusInfo.isNullOrEmpty()){
                        type2.text = info.nextBusInfo
                        type2.visible()
                    }
                    typeIcon.visible()
                    type.visible()
                }else{
                    type.text = "${info.index}站·${info.minute}分钟"
                    type.textColor = ContextCompat.getColor(context, R.color.color_ff6)
                    typeIcon.background = ContextCompat.getDrawable(context,R.mipmap.icon_signal_blue)
                    type2.text = info.nextBusInfo
                    if(!info.nextBusInfo.isNullOrEmpty()){
                        type2.text = info.nextBusInfo
                        type2.visible()
                    }
                    typeIcon.visible()
                    type.visible()
                }
            }
            // Reports the group's position, not the child index i; a null item sends no event.
            view.onClick {
                if(item != null){
                    onAdapterItemClickListener?.onItemClick(view, position, item)
                }
            }
            ll.addView(view)
        }

    }

    /**
     * Wraps the lambda in the interface, replacing any listener set before.
     */
    fun setClickListener(listener: (view: View?, position: Int, bean: BusLineBean) -> Unit){
        onAdapterItemClickListener = object : OnAdapterItemClickListener{
            override fun onItemClick(view: View?, position: Int, bean: BusLineBean) {
                listener(view, position,bean)
            }
        }
    }

    /**
     * Shared by group clicks and child clicks; while it is null, clicks are dropped.
     */
    var onAdapterItemClickListener: OnAdapterItemClickListener? = null

    interface OnAdapterItemClickListener{
        fun onItemClick(view: View?, position: Int, bean: BusLineBean)
    }
}
