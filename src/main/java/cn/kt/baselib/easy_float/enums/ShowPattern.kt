package cn.kt.baselib.easy_float.enums

/**
 * 浮窗显示范围
 */
enum class ShowPattern {
    /**只在创建它的 Activity 中显示，Activity 销毁时浮窗一起销毁*/
    CURRENT_ACTIVITY,

    /**应用在前台时跟随当前显示的 Activity 显示*/
    FOREGROUND
}
