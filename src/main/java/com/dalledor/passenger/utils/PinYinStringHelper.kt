package com.dalledor.passenger.utils

import android.icu.text.Transliterator

/**
 * 汉字转拼音：城市列表的拼音、首字母和简拼。
 * Uses the platform's ICU transliteration (Han to Latin, accents dropped), so no table is kept
 * here. Letters and digits pass through unchanged.
 */
object PinYinStringHelper {

    private val hanToLatin: Transliterator by lazy {
        Transliterator.getInstance("Han-Latin/Names; Latin-ASCII")
    }

    /**
     * Full pinyin in lower case without spaces, e.g. "太原" gives "taiyuan"; null or empty gives "".
     */
    fun getPingYin(text: String?): String {
        if (text.isNullOrEmpty()) return ""
        return hanToLatin.transliterate(text).replace(" ", "").lowercase()
    }

    /**
     * The index letter: the upper-case first letter of the pinyin, or "#" when it is not A-Z.
     */
    fun getAlpha(text: String?): String {
        val first = getPingYin(text).firstOrNull() ?: return "#"
        return if (first in 'a'..'z') first.uppercaseChar().toString() else "#"
    }

    /**
     * The first letter of each character's pinyin in lower case, e.g. "太原" gives "ty".
     */
    fun getPinYinHeadChar(text: String?): String {
        if (text.isNullOrEmpty()) return ""
        val head = StringBuilder()
        for (c in text) {
            val latin = hanToLatin.transliterate(c.toString()).trim()
            head.append(latin.firstOrNull() ?: c)
        }
        return head.toString().lowercase()
    }
}
