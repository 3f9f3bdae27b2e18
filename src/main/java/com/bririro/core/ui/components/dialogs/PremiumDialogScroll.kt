/*
 * Animates a ScrollState to a target offset; callers must run inside a coroutine.
 */
package com.bririro.core.ui.components.dialogs

import androidx.compose.foundation.ScrollState

suspend fun scrollPremiumDialogTo(scrollState: ScrollState, target: Int) {
    scrollState.animateScrollTo(target)
}
