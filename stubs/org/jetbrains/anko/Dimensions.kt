// Stand-in for anko-commons 0.10.8 (org.jetbrains.anko, not served): only the members this app calls.
package org.jetbrains.anko

import android.content.Context

/** Converts dp to whole pixels with the display density. */
fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

/** Pixel size of a dimension resource. */
fun Context.dimen(resource: Int): Int = resources.getDimensionPixelSize(resource)
