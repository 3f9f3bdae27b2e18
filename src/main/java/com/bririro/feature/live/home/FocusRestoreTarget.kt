/*
 * Names the two kinds of item focus can return to: a category or a channel.
 */
package com.bririro.feature.live.home

internal enum class FocusRestoreTarget {
    CATEGORY,
    CHANNEL
}
