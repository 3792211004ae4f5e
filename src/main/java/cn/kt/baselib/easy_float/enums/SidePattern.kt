package cn.kt.baselib.easy_float.enums

/**
 * 浮窗吸附方式
 */
enum class SidePattern {
    /**不吸附，停在拖动结束的位置*/
    DEFAULT,

    /**贴在顶部*/
    TOP,

    /**拖动结束后吸附到较近的左边或右边*/
    RESULT_HORIZONTAL
}
