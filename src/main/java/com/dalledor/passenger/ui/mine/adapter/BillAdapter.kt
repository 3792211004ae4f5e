/*
 * Binds one balance-detail record to each row of the bill list. Each row shows a label for the
 * cost type, the creation date, a signed amount coloured by direction, and a tag for the order
 * kind. Every field is read null-safely from the record.
 */
package com.dalledor.passenger.ui.mine.adapter

import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder
import cn.kt.baselib.utils.toTime
import com.dalledor.passenger.R
import com.dalledor.passenger.models.FirmBalanceDetailBean

class BillAdapter(mData: MutableList<FirmBalanceDetailBean.BalanceDetail>) :
    HFRecyclerAdapter<FirmBalanceDetailBean.BalanceDetail>(mData, R.layout.item_bill) {
    override fun onBind(holder: ViewHolder, position: Int, data: FirmBalanceDetailBean.BalanceDetail?) {
        // Codes 1 and 2 share the in-city label, and any unlisted or null code falls back to that
        // label too.
        holder.setText(
            R.id.iten_bill_ordertype, when (data?.costType) {
                "1" -> "市内订单"
                "2" -> "市内订单"
                "3" -> "市内订单-违约金"
                "4" -> "跨城订单"
                "5" -> "跨城订单-退款"
                "6" -> "市内订单-平台退款"
                "7" -> "租赁"
                "8" -> "租赁-退款"
                "9" -> "租赁还车"
                "10" -> "市内订单-违约金退款"
                "11" -> "跨城订单-平台退款"
                else -> "市内订单"
            }
        )
        // createTime is parsed as a Long and formatted as yyyy.MM.dd. A null createTime makes the
        // template print the text "null".
        holder.setText(R.id.iten_bill_ordertime, "${data?.createTime?.toLong()?.toTime("yyyy.MM.dd")}")
        // isIncome "0" means income, so money "15" shows as "+15元" in color_read. Any other value,
        // including null, shows "-15元" in color_33.
        if (data?.isIncome == "0") {
            holder.setText(R.id.iten_bill_ordermoney, "+${data?.money}元")
            holder.setTextColor(R.id.iten_bill_ordermoney, R.color.color_read)
        } else {
                holder.setTextColor(R.id.iten_bill_ordermoney,R.color.color_33)
                holder.setText(R.id.iten_bill_ordermoney, "-${data?.money}元")
        }

        if (data?.isIncome == "0") {
            holder.setTextColor(R.id.iten_bill_ordermoney, R.color.color_read)
        } else {
                holder.setTextColor(R.id.iten_bill_ordermoney,R.color.color_33)
        }
        holder.setText(
            R.id.iten_bill_orderissub, when (data?.moduleName) {
                // A moduleName of 1 marks an in-city order. Its orderType "0" gives the real-time
                // tag, and any other orderType gives the reservation tag. Every other moduleName,
                // including null, is tagged as intercity.
                1 -> when (data?.orderType == "0") {
                    true -> "实时单"
                    else -> "预约单"
                }
                else -> "跨城订单"
            }
        )
    }

}
