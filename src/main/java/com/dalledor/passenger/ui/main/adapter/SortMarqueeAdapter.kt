/*
 * Renders safety messages in a marquee, choosing the views for each item from its string form.
 * Items that mention real-name verification show a status label and title, with the status read
 * from MMKV. Items already marked verified show a fixed label. All other items show plain text
 * with the label views gone.
 */
package com.dalledor.passenger.ui.main.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import com.dalledor.passenger.R
import com.dalledor.passenger.models.SafetyMessageBean
import com.dalledor.passenger.utils.Const
import com.tencent.mmkv.MMKV
import com.xj.marqueeview.base.CommonAdapter
import com.xj.marqueeview.base.ViewHolder

class SortMarqueeAdapter(context: Context, datas: MutableList<SafetyMessageBean>) : CommonAdapter<SafetyMessageBean>(context, R.layout.sort_marquee_item, datas) {
    /**我的条目布局
     * @param viewHolder  item布局
     * @param item 数据对象
     * @param position 数据的索引
     */
    override fun convert(viewHolder: ViewHolder?, item: SafetyMessageBean?, position: Int) {
        val tv = viewHolder!!.getView<TextView>(R.id.tv_simple_text)
        val aut = viewHolder.getView<TextView>(R.id.item_security_aut_hint)
        val autTitle = viewHolder.getView<TextView>(R.id.item_security_aut_title)
        item?.let {
            if (it.toString().contains("实名认证")) {
                // The stored status key comes from Const.isAuthentication(). A missing value reads
                // as an empty string, so only a stored "0" shows the prompt to verify, and
                // anything else, including a missing value, shows verified.
                var authentication = Const.isAuthentication
                val identifyStatus: String? = MMKV.defaultMMKV().getString(authentication, "")
                aut.text = if ((identifyStatus ?: "") == "0") "去认证" else "已认证"
                gone(tv)
                visible(aut)
                visible(autTitle)
                // Returning early keeps the plain-text branch below from hiding the label views
                // again.
                return
            }
        }
        item?.let {
            if (it.toString().contains("已认证")) {
                gone(tv)
                aut.text = "已认证"
                visible(aut)
                visible(autTitle)
                return
            }
        }
        // A null item reaches this line and shows the text "null", since Kotlin's toString on null
        // returns that.
        tv.text = item.toString()
        visible(tv)
        gone(aut)
        gone(autTitle)
    }

    fun getItemData(position: Int): SafetyMessageBean? {
        return datas.get(position)
    }
}
