/*
 * Holds a dialog option's label, click callback and three flags, of which only enabled defaults to
 * true.
 */
package com.bririro.feature.live.presentation.dialogs

internal data class LiveCategoryDialogOption(
    val label: String,
    val onClick: () -> Unit,
    val enabled: Boolean = true,
    val destructive: Boolean = false,
    val emphasized: Boolean = false
)
