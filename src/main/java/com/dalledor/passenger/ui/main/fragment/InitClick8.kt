package com.dalledor.passenger.ui.main.fragment

import android.view.View

import kotlinx.coroutines.CoroutineScope

// Click handler that takes no action.
suspend fun initClick8(scope: CoroutineScope, v: View?) {
}
