package com.dalledor.passenger.models

/**
 * 汉字拼音接口
 *
 * word String?
 * name String? //编码
 * pinyin String? //汉字转拼音
 * setPinYin() //生成拼音
 */

interface PinYinInterFace {

    /**
     * Name, pinyin and initials stay null until setPinYin is called.
     */
    var word: String? //汉字
    var name: String? //编码
    var pinyin: String? //拼音
    var jianpin: String? //首字母
    fun setPinYin()
}
