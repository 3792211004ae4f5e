// Stand-in for anko-commons 0.10.8 (org.jetbrains.anko, not served): only the members this app calls.
package org.jetbrains.anko

import android.app.Activity
import android.view.View
import android.widget.TextView

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

inline fun <reified T : View> Activity.find(id: Int): T = findViewById<View>(id) as T

inline fun <reified T : View> View.find(id: Int): T = findViewById<View>(id) as T
