/*
 * Holds one shared list of SafetyMessageBean items, reached through get(). The companion creates
 * the instance the first time it is accessed. setSecurityText replaces the list's contents in
 * place, so a reference to mSecurityTextList taken earlier sees the new items.
 */
package com.dalledor.passenger.utils

import com.dalledor.passenger.models.SafetyMessageBean

class SecurityTextUtils private constructor() {

    var mSecurityTextList = arrayListOf<SafetyMessageBean>()

    fun setSecurityText(list: List<SafetyMessageBean>) {
        // Clearing first makes this a replacement rather than an append, and an empty list leaves
        // it empty.
        mSecurityTextList.clear()
        mSecurityTextList.addAll(list)
    }

    /* -------------------------------------------------   单例     ------------------------------------------------- */

    companion object {

        private var instance: SecurityTextUtils? = null

        private fun setInstance(utils: SecurityTextUtils) {
            instance = utils
        }

        /**
         * The instance is created lazily on the first call and then reused on every later call.
         */
        private fun getInstance(): SecurityTextUtils? {
            if (instance == null) {
                instance = SecurityTextUtils()
            }

            return instance
        }

        fun get(): SecurityTextUtils {
            val manager = getInstance()
            if (manager != null) {
                return manager
            } else throw NullPointerException()
        }
    }
}
