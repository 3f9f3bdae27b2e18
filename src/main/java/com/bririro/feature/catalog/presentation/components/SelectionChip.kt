/*
 * Describes a selectable chip by key, label and optional supporting text, without a click handler.
 */
package com.bririro.feature.catalog.presentation.components

data class SelectionChip(
    val key: String,
    val label: String,
    val supportingText: String? = null
)
