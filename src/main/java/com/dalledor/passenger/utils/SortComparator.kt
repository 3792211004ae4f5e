package com.dalledor.passenger.utils

import com.dalledor.passenger.models.PinYinInterFace

import java.util.Comparator

/**
 * Orders cities by index letter with "#" last, as LetterComparator orders the letters, then by
 * pinyin inside a letter.
 */
class SortComparator : Comparator<PinYinInterFace> {
    override fun compare(o1: PinYinInterFace?, o2: PinYinInterFace?): Int {
        val word1 = o1?.word ?: "#"
        val word2 = o2?.word ?: "#"
        if (word1 != word2) {
            return when {
                word1 == "#" -> 1
                word2 == "#" -> -1
                else -> word1.compareTo(word2)
            }
        }
        return (o1?.pinyin ?: "").compareTo(o2?.pinyin ?: "")
    }
}
