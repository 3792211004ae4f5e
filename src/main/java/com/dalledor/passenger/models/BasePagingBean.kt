/*
 * Generic holder for one page of a paged list of server data.
 */
package com.dalledor.passenger.models

/**
 * 分页数据：content 为本页内容，last 为是否最后一页。
 */
class BasePagingBean<T> {
    var content: ArrayList<T>? = null
    var last: Boolean = false
}
