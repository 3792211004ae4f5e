package com.dalledor.passenger.utils

import java.util.Comparator

class LetterComparator : Comparator<String> {
    /**
     * Equal items yield 0; "#" always sorts last; other strings use natural order, and a null o1 or o2 yields 1.
     */
    override fun compare(o1: String?, o2: String?) = when {
        o1 == o2 -> 0
        o2 == "#" -> -1
        o1 == "#" -> 1
        else -> {
            o2?.let { o1?.compareTo(it) } ?: 1
        }
    }
}
