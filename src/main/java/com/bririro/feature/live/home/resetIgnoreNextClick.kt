package com.bririro.feature.live.home

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

internal suspend fun resetIgnoreNextClick(ignoreNextClick: MutableState<Boolean>) {
    // Returns at once when the flag is already false. Cancelling during the delay leaves it true.
    if (ignoreNextClick.value) {
        // Keep swallowing clicks for a second before accepting them again
        delay(1000)
        ignoreNextClick.value = false
    }
}
