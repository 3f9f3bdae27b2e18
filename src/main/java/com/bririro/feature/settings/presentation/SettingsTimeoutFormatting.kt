/*
 * Formats a seconds count through the plural resource, which picks the wording by the count and
 * inserts it.
 */
package com.bririro.feature.settings.presentation

import android.content.Context
import com.bririro.feature.settings.R

internal fun formatTimeoutSecondsLabel(seconds: Int, context: Context): String {
    return context.resources.getQuantityString(
        R.plurals.settings_timeout_seconds,
        seconds,
        seconds
    )
}
