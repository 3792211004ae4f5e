package com.dalledor.passenger.ui.main.fragment

import android.view.View

import kotlinx.coroutines.CoroutineScope

// Click handler that takes no action.
suspend fun initClick3(scope: CoroutineScope, v: View?) {
}
