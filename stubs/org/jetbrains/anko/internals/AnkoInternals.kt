// Stand-in for anko-commons 0.10.8 (org.jetbrains.anko, not served): only the members this app calls.
package org.jetbrains.anko.internals

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

object AnkoInternals {

    fun <T> createIntent(ctx: Context, clazz: Class<out T>, params: Array<out Pair<String, Any?>>): Intent {
        val intent = Intent(ctx, clazz)
        params.forEach { (key, value) -> putExtra(intent, key, value) }
        return intent
    }

    fun internalStartActivity(ctx: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>) {
        ctx.startActivity(createIntent(ctx, activity, params))
    }

    fun internalStartActivityForResult(act: Activity, activity: Class<out Activity>, requestCode: Int, params: Array<out Pair<String, Any?>>) {
        act.startActivityForResult(createIntent(act, activity, params), requestCode)
    }

    // The app also passes the pairs spread (`*arrayOf(...)`), which needs a vararg parameter.
    @JvmName("internalStartActivityForResultVararg")
    fun internalStartActivityForResult(act: Activity, activity: Class<out Activity>, requestCode: Int, vararg params: Pair<String, Any?>) {
        act.startActivityForResult(createIntent(act, activity, params), requestCode)
    }

    /** Puts each value with the Intent overload that fits its runtime type. */
    private fun putExtra(intent: Intent, key: String, value: Any?) {
        // A value of an unsupported type throws IllegalArgumentException in this stub, whereas
        // Anko throws its own AnkoException.
        when (value) {
            null -> intent.putExtra(key, null as Serializable?)
            is String -> intent.putExtra(key, value)
            is CharSequence -> intent.putExtra(key, value)
            is Int -> intent.putExtra(key, value)
            is Long -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is Double -> intent.putExtra(key, value)
            is Float -> intent.putExtra(key, value)
            is Short -> intent.putExtra(key, value)
            is Byte -> intent.putExtra(key, value)
            is Char -> intent.putExtra(key, value)
            is Bundle -> intent.putExtra(key, value)
            is IntArray -> intent.putExtra(key, value)
            is LongArray -> intent.putExtra(key, value)
            is BooleanArray -> intent.putExtra(key, value)
            is DoubleArray -> intent.putExtra(key, value)
            is FloatArray -> intent.putExtra(key, value)
            is ShortArray -> intent.putExtra(key, value)
            is ByteArray -> intent.putExtra(key, value)
            is CharArray -> intent.putExtra(key, value)
            is Array<*> -> when {
                value.isArrayOf<String>() -> intent.putExtra(key, value as Array<String?>)
                value.isArrayOf<CharSequence>() -> intent.putExtra(key, value as Array<CharSequence?>)
                value.isArrayOf<Parcelable>() -> intent.putExtra(key, value as Array<Parcelable?>)
                else -> intent.putExtra(key, value as Serializable)
            }
            is Parcelable -> intent.putExtra(key, value)
            is Serializable -> intent.putExtra(key, value)
            else -> throw IllegalArgumentException("Intent extra $key has unsupported type ${value.javaClass.name}")
        }
    }

    /** Builds a Bundle from the pairs, choosing the Bundle setter by each value's runtime type. */
    fun bundleOf(params: Array<out Pair<String, Any?>>): Bundle {
        val b = Bundle()
        for ((key, value) in params) {
            when (value) {
                null -> b.putSerializable(key, null)
                is String -> b.putString(key, value)
                is CharSequence -> b.putCharSequence(key, value)
                is Int -> b.putInt(key, value)
                is Long -> b.putLong(key, value)
                is Boolean -> b.putBoolean(key, value)
                is Double -> b.putDouble(key, value)
                is Float -> b.putFloat(key, value)
                is Short -> b.putShort(key, value)
                is Byte -> b.putByte(key, value)
                is Char -> b.putChar(key, value)
                is Bundle -> b.putBundle(key, value)
                is IntArray -> b.putIntArray(key, value)
                is LongArray -> b.putLongArray(key, value)
                is BooleanArray -> b.putBooleanArray(key, value)
                is DoubleArray -> b.putDoubleArray(key, value)
                is FloatArray -> b.putFloatArray(key, value)
                is ShortArray -> b.putShortArray(key, value)
                is ByteArray -> b.putByteArray(key, value)
                is CharArray -> b.putCharArray(key, value)
                is Array<*> -> when {
                    value.isArrayOf<String>() -> b.putStringArray(key, value as Array<String?>)
                    value.isArrayOf<CharSequence>() -> b.putCharSequenceArray(key, value as Array<CharSequence?>)
                    value.isArrayOf<Parcelable>() -> b.putParcelableArray(key, value as Array<Parcelable?>)
                    else -> b.putSerializable(key, value as Serializable)
                }
                is Parcelable -> b.putParcelable(key, value)
                is Serializable -> b.putSerializable(key, value)
                else -> throw IllegalArgumentException("Bundle value $key has unsupported type ${value.javaClass.name}")
            }
        }
        return b
    }
}
