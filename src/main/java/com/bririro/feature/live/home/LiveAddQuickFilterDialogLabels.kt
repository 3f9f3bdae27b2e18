/*
 * Holds the five display strings LiveAddQuickFilterDialog shows.
 */
package com.bririro.feature.live.home

internal data class LiveAddQuickFilterDialogLabels(
    val title: String,
    val subtitle: String,
    val placeholder: String,
    val action: String,
    val cancel: String,
)
