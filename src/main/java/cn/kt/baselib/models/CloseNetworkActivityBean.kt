package cn.kt.baselib.models

/**
 * 关闭网络链接页面
 */
class CloseNetworkActivityBean {
}
