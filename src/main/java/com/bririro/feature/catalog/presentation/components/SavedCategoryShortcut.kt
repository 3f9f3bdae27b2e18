/*
 * Pairs a saved category name with its count for a shortcut entry.
 */
package com.bririro.feature.catalog.presentation.components

data class SavedCategoryShortcut(
    val name: String,
    val count: Int
)
