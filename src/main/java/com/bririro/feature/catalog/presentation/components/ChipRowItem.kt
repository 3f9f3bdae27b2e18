/*
 * Describes one clickable chip-row entry with key, label, optional supporting text and click
 * handler.
 */
package com.bririro.feature.catalog.presentation.components

data class ChipRowItem(
    val key: String,
    val label: String,
    val supportingText: String? = null,
    val onClick: () -> Unit
)
