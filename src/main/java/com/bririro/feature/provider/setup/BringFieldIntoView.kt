package com.bririro.feature.provider.setup

import androidx.compose.foundation.relocation.BringIntoViewRequester
import kotlinx.coroutines.delay

// Scrolls the field into view after a short delay, ignoring any failure.
internal suspend fun BringIntoViewRequester.bringFieldIntoView() {
    // Cancellation during the 120 ms delay still propagates; only bringIntoView failures are
    // dropped.
    delay(120)
    runCatching { bringIntoView() }
}
