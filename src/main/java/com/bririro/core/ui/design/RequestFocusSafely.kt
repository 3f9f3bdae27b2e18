package com.bririro.core.ui.design

import android.util.Log
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester

/**
 * Requests focus without throwing when the requester is not attached to a node yet (or any
 * more). Returns whether focus moved; a failure is logged under logTag with targetLabel.
 */
fun FocusRequester.requestFocusSafely(logTag: String, targetLabel: String): Boolean =
    runCatching { requestFocus(FocusDirection.Enter) }
        .getOrElse { error ->
            Log.w(logTag, "Focus request failed for $targetLabel", error)
            false
        }
