/*
 * Wraps a SpannableStringBuilder seeded with the given text and applies styling spans over
 * start-to-end ranges, where end is exclusive. Each method returns the same builder, so calls
 * chain, and build() yields the styled text. Overlapping spans all stay attached. setSpan throws
 * if an index lies outside the text.
 */
package cn.kt.baselib.utils

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan

import androidx.core.content.ContextCompat

/**
 * 文字样式类包装
 */
class SpanBuilder (content: String) {

    private val spannableString: SpannableStringBuilder

    init {
        spannableString = SpannableStringBuilder(content)
    }

    fun color(context: Context, start: Int, end: Int, colorRes: Int): SpanBuilder {
        val span = ForegroundColorSpan(ContextCompat.getColor(context, colorRes))
        // Because the span is exclusive at both ends, text inserted later at either edge is not
        // coloured.
        spannableString.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun bgColor(context: Context, start: Int, end: Int, colorRes: Int): SpanBuilder {
        val span = BackgroundColorSpan(ContextCompat.getColor(context, colorRes))
        spannableString.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun size(start: Int, end: Int, dpSize: Int): SpanBuilder {
        // Passing true makes dpSize count in dip rather than raw pixels.
        val span = AbsoluteSizeSpan(dpSize, true)
        spannableString.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    /**
     * The default 1 is the bold style. Pass 2 for italic and 3 for bold italic.
     */
    fun style(start: Int, end: Int, style: Int = 1): SpanBuilder {
        val span = StyleSpan(style) //Typeface.BOLD
        spannableString.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    /**
     * Returns the internal builder itself, so any further calls also change text that has already
     * been handed out.
     */
    fun build() = spannableString

}
