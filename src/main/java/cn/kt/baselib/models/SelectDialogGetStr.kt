/*
 * Parcelable contract that redeclares toString, the string form each implementer exposes.
 */
package cn.kt.baselib.models

import android.os.Parcelable

interface SelectDialogGetStr : Parcelable {
    override fun toString(): String
}
