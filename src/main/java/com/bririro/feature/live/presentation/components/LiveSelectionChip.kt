/*
 * Holds a chip's key, label and optional supporting text, which defaults to null.
 */
package com.bririro.feature.live.presentation.components

data class LiveSelectionChip(
    val key: String,
    val label: String,
    val supportingText: String? = null
)
