/*
 * Extension functions keep a list of selected invoice beans, matched by orderId, in step with the
 * beans shown on screen and with a running payMoney total. Toggling one bean adds or removes it
 * and adjusts a total passed in. Select-all or cancel-all reconciles the selected list with the
 * shown list and sums it again. The shown beans are re-marked from the selected list. Results
 * return through callbacks. A trip type code is also mapped to a label.
 */
package com.dalledor.passenger.ui.invoice

import com.dalledor.passenger.models.InvoiceBean

/**
 * 条目金额计算
 * @param money
 * @receiver InvoiceBean?
 */
fun InvoiceBean?.isSelectMoney(money: Double, selectList: ArrayList<InvoiceBean>, next: (first: Double, second: ArrayList<InvoiceBean>) -> Unit) {
    var total: Double = 0.00
    if (this != null && this.isSelect) {//选中
        selectList.add(this)
        // Selecting adds payMoney to the running total, with null counting as zero; for example,
        // 10.0 plus a 5.5 bean gives 15.5.
        total = money + (this.payMoney ?: 0.00)
    } else {//取消选中
        // Removal matches by orderId, so a different instance with the same orderId is still
        // removed; only the last match is kept, so one entry goes.
        total = money - (this?.payMoney ?: 0.00)
        var selectBean: InvoiceBean? = null
        selectList.forEach {
            if (it?.orderId == this?.orderId) {
                this?.isSelect = false
                selectBean = it
            }
        }
        // If nothing matched, selectBean stays null and the list is unchanged.
        selectList.remove(selectBean)
    }
    next(total, selectList)
}

/**
 * 设置选中条目
 * @param bean
 * @receiver ArrayList<InvoiceBean>
 */
fun ArrayList<InvoiceBean>.beanSelect(bean: InvoiceBean?) {
    forEach {//遍历全部订单
        if (it?.orderId == bean?.orderId) {//全选数据包含该订单时,勾选保存
            // Only the passed bean's flag changes; list entries are untouched.
            bean?.isSelect = true
        }
    }

}

/**
 * 取消选中条目
 * @param bean
 * @receiver ArrayList<InvoiceBean>
 */
fun ArrayList<InvoiceBean>.beanNoSelect(bean: InvoiceBean?) {
    var temp: InvoiceBean? = null
    forEach {//遍历全部订单
        if (it?.orderId == bean?.orderId) {//全选数据包含该订单时,取消勾选删除
            bean?.isSelect = false
            temp = it
        }
    }
    this.remove(temp)

}

/**
 * 条目是否选中
 * 比对列表集合,显示集合对应选中结果
 * @param showList
 * @receiver ArrayList<InvoiceBean>
 */
fun ArrayList<InvoiceBean>.listIsSelect(showList: MutableList<InvoiceBean?>, next: (list: MutableList<InvoiceBean?>) -> Unit) {
    // Clearing first leaves beans that are absent from the selected list unchecked.
    showList.forEach {//初始化建立全部不选
        it?.isSelect = false
    }
    if (this.isNotEmpty() && !showList.isNullOrEmpty()) {//显示集合不为空,和选中条目为空时不比对
        showList.forEach { showBean ->//遍历全部订单
            this.forEach { selectBean ->//遍历已选订单数据
                if (selectBean?.orderId == showBean?.orderId) {//全选数据包含该订单时,勾选保存
                    showBean?.isSelect = true
                }
            }
        }
    }
    //结果回调
    next(showList)
}

/**
 * 计算选中金额
 * @receiver ArrayList<InvoiceBean>
 */
fun ArrayList<InvoiceBean>.getSelectMoney(): Double {
    var total = 0.0
    this.forEach {
        // Every summed bean is also marked selected.
        total += it?.payMoney ?: 0.00
        it?.isSelect = true
    }
    return total
}

/**
 *
 * 全选或反选逻辑
 * 集合处理,和金额计算
 * @receiver 已选条目集合
 * @param AllList//展示集合
 * @param isAll//全选或反选
 * @param next//结果回调
 */
fun ArrayList<InvoiceBean>.isSelectAll(AllList: ArrayList<InvoiceBean>, isAll: Boolean, next: (ArrayList<InvoiceBean>, Double) -> Unit) {
    val listTemp = ArrayList<InvoiceBean>()
    if (isAll) {//全选
        // listTemp starts as every shown bean; those already selected are removed from it, so only
        // new orderIds are appended.
        listTemp.addAll(AllList)
        this.forEach { selected ->//遍历已选订单条目

            AllList.forEach {
                it?.isSelect = true
                if (selected?.orderId == it?.orderId) {
                    listTemp.remove(it)
                }
            }
        }
        this.addAll(listTemp)
    } else {//取消全选
        this.forEach { selected ->
            AllList.forEach {
                if (selected?.orderId == it?.orderId) {
                    it?.isSelect = false
                    // The selected entry, not the shown bean, is collected, so removeAll drops it
                    // from this list.
                    listTemp.add(selected)
                }
            }
        }
        this.removeAll(listTemp)
    }

    //计算金额
    var mTempMoney = 0.00
    // The total covers the remaining selected list, not the shown one; for example, entries of
    // 20.0 and 30.5 give 50.5.
    this?.forEach {
        mTempMoney += it?.payMoney ?: 0.00
        it?.isSelect = true
    }
    next(this, mTempMoney)
}

/**
 * 类型
 * 1- 跨城出行,2- 市内快车,3- 套餐报销,4- 租赁用车,5- 代驾用车
 * @param isTitle 是否是标题
 */
fun Int?.getTypeString(isTitle: Boolean = true) = when (this) {
    // Unknown codes, including null, give an empty string.
    1 -> if (isTitle) "跨城出行" else "跨城"
    2 -> if (isTitle) "市内快车" else "市内"
    3 -> if (isTitle) "套餐报销" else "套餐"
    4 -> if (isTitle) "租赁用车" else "租赁"
    5 -> if (isTitle) "代驾用车" else "代驾"
    else -> ""
}
