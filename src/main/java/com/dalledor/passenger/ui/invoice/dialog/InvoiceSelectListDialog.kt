/*
 * Bottom dialog that lists the trips picked for an invoice, lets the user toggle single trips or
 * select all, and shows a running count and total. Arguments are copied into selectList, allList,
 * money and type in initData before the lazy adapter is first read in initListView, so type picks
 * the adapter and its label. Each change refreshes the total through showMoneySize and sends the
 * current selectList to dialogListener with an action code: 0 single toggle, 1 select all, 2
 * deselect all, 3 confirm. The checkbox tag marks an uncheck made in code so its listener skips
 * the bulk deselection.
 */
package com.dalledor.passenger.ui.invoice.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.fragment.BaseDialogFragment
import cn.kt.baselib.utils.visible
import cn.kt.baselib.view.SwipeRefreshRecyclerLayout
import com.dalledor.passenger.R
import com.dalledor.passenger.models.InvoiceBean
import com.dalledor.passenger.ui.invoice.adapter.DialogInSelCouponAdapter
import com.dalledor.passenger.ui.invoice.adapter.DialogInSelectAdapter
import java.math.RoundingMode
import kotlinx.android.synthetic.main.dialog_invoice_selectlist.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sdk27.coroutines.onClick

class InvoiceSelectListDialog : BaseDialogFragment<ArrayList<InvoiceBean>>() {

    /**
     * 选项类型1跨城2市内3套餐4租赁5代驾
     */
    var type: Int = 1

    /**
     * Running total of payMoney over selectList, with null amounts counted as 0.
     */
    var money: Double = 0.0
    /**
     * Trips currently chosen; handed to the adapter as its data, and matched to allList by orderId
     * rather than by identity.
     */
    var selectList: ArrayList<InvoiceBean> = ArrayList()
    /**
     * Every trip that select-all can add; filled only from the arguments.
     */
    var allList: ArrayList<InvoiceBean> = ArrayList()

    /**
     * Lazy, so its first read must come after initData has set type; an earlier read would keep
     * the default type 1. Type 3 gets the coupon adapter, the rest the plain one, each with the
     * label for type, or an empty label for unknown types.
     */
    val adapter: HFRecyclerAdapter<InvoiceBean> by lazy {
        if (type == 3) {
            DialogInSelCouponAdapter(
                selectList, when (type) {
                    1 -> "跨城"
                    2 -> "市内"
                    3 -> "套餐"
                    4 -> "租赁"
                    5 -> "代驾"
                    else -> ""
                }
            )
        } else {
            DialogInSelectAdapter(
                selectList, when (type) {
                    1 -> "跨城"
                    2 -> "市内"
                    3 -> "套餐"
                    4 -> "租赁"
                    5 -> "代驾"
                    else -> ""
                }
            )
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called in onCreate so the frameless FadeDialog style is in place before the dialog is
        // built.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FadeDialog)
    }

    /**
     * 设置Window的大小和位置
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.setLayout(matchParent, requireActivity().dip(450))
        dialog?.window?.setGravity(Gravity.BOTTOM)
        // A given cancelable argument controls both back-press and outside-touch cancelling;
        // without it only outside-touch cancelling is switched on.
        if (arguments?.containsKey("cancelable") == true) {
            val cancelable = arguments?.getBoolean("cancelable") ?: true
            dialog?.setCanceledOnTouchOutside(cancelable)
            dialog?.setCancelable(cancelable)
        } else {
            dialog?.setCanceledOnTouchOutside(true)
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_invoice_selectlist, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: initData fills the fields that initView shows and that the lazy adapter
        // reads on first access.
        initData()
        initView()
        initClick()
    }

    private fun initData() {
        arguments?.getParcelableArrayList<InvoiceBean>("selectList")?.let { selectList.addAll(it) }
        arguments?.getParcelableArrayList<InvoiceBean>("allList")?.let { allList.addAll(it) }
        // Missing keys fall back to a total of 0.0 and type 1.
        money = arguments?.getDouble("money") ?: 0.0
        type = arguments?.getInt("type",1) ?: 1
    }

    private fun initView() {
        fr_in_bottom_hint_right.background = context?.getDrawable(R.mipmap.icon_to_below2)
        fr_in_bottom_hint_right.visible()
        // Shows the total and count passed in, before any toggle.
        showMoneySize(money, if (selectList.isNotEmpty()) selectList.size else 0)
        initListView()
    }


    private fun initListView() {
        dialog_invoice_recycler.layoutManager = LinearLayoutManager(context)
        dialog_invoice_recycler.mode = SwipeRefreshRecyclerLayout.Mode.None
        dialog_invoice_recycler.adapter = adapter
    }


    private fun initClick() {
        fr_in_bottom_hint_ll.onClick {
            // Dismisses without throwing even if the host's state has already been saved.
            dismissAllowingStateLoss()
        }

        adapter.setOnItemClickListener { v, pos ->
            when (v?.id) {
                // The item's isSelect is read as the state to apply: true adds the item and its
                // payMoney, false subtracts the amount and removes the selectList entry with the
                // same orderId, e.g. total 50.0 minus payMoney 20.0 gives 30.0.
                R.id.dialog_item_in_close -> {
                    val item = adapter.getItemData(pos)
                    //手动选择取消发票时，取消全选状态
                    if (item?.isSelect == false && fragment_invoice_checkbox.isChecked) {
                        // Tag true tells the checkbox listener that this uncheck comes from one
                        // deselection, so it must not clear the whole selection.
                        fragment_invoice_checkbox.tag = true
                        fragment_invoice_checkbox.isChecked = false
                    }
                    money = if (item?.isSelect == true) {
                        selectList.add(item)
                        money + (item.payMoney ?: 0.0)
                    } else {
                        val money1 = money - (item?.payMoney ?: 0.0)
                        var delInvoice: InvoiceBean? = null
                        selectList.forEach {
                            if (it?.orderId == item?.orderId) {
                                item?.isSelect = false
                                delInvoice = it
                            }
                        }
                        // Removed after the loop, because removing inside forEach would throw
                        // ConcurrentModificationException.
                        delInvoice?.let { it1 -> selectList.remove(it1) }
                        money1
                    }
                    val size = selectList.size
                    showMoneySize(money, size)
                    adapter.notifyDataSetChanged()
                    //回调刷新开票金额
                    dialogListener?.onClick(0, selectList)
                }
                else -> {

                }
            }
        }

        fragment_invoice_checkbox.setOnCheckedChangeListener { _, isChecked ->
            //判断是否是用户手动取消全选
            if (fragment_invoice_checkbox.tag != null && fragment_invoice_checkbox.tag == true) {
                fragment_invoice_checkbox.tag = false
                return@setOnCheckedChangeListener
            }
            isSelectAll(isChecked)
        }

        fragment_invoice_next.onClick {
            // Code 3 hands the final selection back before closing.
            dialogListener?.onClick(3, selectList)
            dismissAllowingStateLoss()
        }

    }


    /**
     * Select-all appends each allList trip whose orderId is not yet in selectList, so no trip is
     * added twice; deselect removes the selectList entries matching an allList orderId and clears
     * those allList flags. The total is then summed afresh from what remains, e.g. payMoney 10.0,
     * null and 5.5 give 15.5.
     */
    fun isSelectAll(isAll: Boolean) {
        //全选时把其余数据加入已选列表，取消全选时把已选数据移出，然后重新计算金额
        val list = selectList
        val allRxList2 = allList
        val arr = ArrayList<InvoiceBean>()

        if (isAll) {
            //循环所有数据添加 checkbox
            arr.addAll(allRxList2)
            list.forEach { ya ->
                allRxList2.forEach { ye ->
                    ye?.isSelect = true
                    if (ya?.orderId == ye?.orderId) {
                        arr.remove(ye)
                    }
                }
            }
            list.addAll(arr)
        } else {
            //取消全选把已有数据的 checkbox false
            list.forEach { ya ->
                allRxList2.forEach { ye ->
                    if (ya?.orderId == ye?.orderId) {
                        ye?.isSelect = false
                        arr.add(ya)
                    }
                }
            }
            list.removeAll(arr)
        }

        var money = 0.0
        list.forEach { js ->
            money += js?.payMoney ?: 0.0
            // Whatever stays in the list is marked selected.
            js?.isSelect = true
        }

        this.money = money
        showMoneySize(money, list.size)
        adapter.notifyDataSetChanged()

        // Code 1 reports select-all, code 2 deselect-all.
        if (isAll) {
            dialogListener?.onClick(1, selectList)
        } else {
            dialogListener?.onClick(2, selectList)
        }
    }

    fun showMoneySize(thisMoney: Double, size: Int) {
        // Keeps the money field equal to the total just shown.
        this.money = thisMoney
        fragment_invoice_number.text = "$size"
        dialog_in_select_list_title.text = "已选择${size}个行程"

        var pay = thisMoney.toString()
        // Zero and negative zero both become 0.00, so -0.0 never prints as -0.00.
        if (pay == "null" || pay.isEmpty() || pay.toDouble() == 0.0 || pay.toDouble() == -0.0)
            pay = "0.00"
        val decimalFormat = java.text.DecimalFormat("0.00")
        // HALF_DOWN rounds an exact tie downward: 0.125 shows as 0.12, while 0.126 shows as 0.13.
        decimalFormat.roundingMode = RoundingMode.HALF_DOWN
        fragment_invoice_money.text = decimalFormat.format(pay.toDouble())
    }

}
