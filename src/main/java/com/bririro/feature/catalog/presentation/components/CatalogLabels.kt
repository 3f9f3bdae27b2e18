/*
 * Holds the option a category picker offers and the small text labels used by the custom list
 * dialog's buttons and fields. Each label reads one string resource.
 */
package com.bririro.feature.catalog.presentation.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Text
import com.bririro.core.ui.design.AppColors
import com.bririro.feature.catalog.R

/**
 * A category offered in a picker: a tap opens it, a long press (when given) opens its options.
 */
data class VodCategoryOption(
    val name: String,
    val count: Int,
    val isLocked: Boolean,
    val onClick: () -> Unit,
    val onLongClick: (() -> Unit)? = null
)

// The Trakt custom list dialog's labels.
@Composable
internal fun RowScope.ManageListsLabel() {
    /**
     * The row-scoped labels are meant as button contents.
     */
    Text(stringResource(R.string.trakt_custom_lists_action))
}

@Composable
internal fun RowScope.BackToTypesLabel() {
    Text(stringResource(R.string.trakt_custom_lists_back))
}

@Composable
internal fun RowScope.BackToListsLabel() {
    Text(stringResource(R.string.trakt_custom_lists_back))
}

/**
 * Uses the same back string as the two back labels above.
 */
@Composable
internal fun RowScope.CloseLabel() {
    Text(stringResource(R.string.trakt_custom_lists_back))
}

/**
 * Not row-scoped, so it can stand above a text field. The secondary colour marks it as a field
 * caption.
 */
@Composable
internal fun ListNameLabel() {
    Text(
        text = stringResource(R.string.trakt_custom_lists_name),
        color = AppColors.TextSecondary
    )
}

@Composable
internal fun ListDescriptionLabel() {
    Text(
        text = stringResource(R.string.trakt_custom_lists_optional_description),
        color = AppColors.TextSecondary
    )
}

/**
 * Reads the settings module's shared cancel string.
 */
@Composable
internal fun RowScope.CancelLabel() {
    Text(stringResource(R.string.settings_cancel))
}

@Composable
internal fun RowScope.CreateListLabel() {
    Text(stringResource(R.string.trakt_custom_lists_create))
}

@Composable
internal fun RowScope.NewListLabel() {
    Text(stringResource(R.string.trakt_custom_lists_create_new))
}

@Composable
internal fun RowScope.RemoveItemLabel() {
    Text(stringResource(R.string.trakt_custom_list_remove_item))
}

@Composable
internal fun RowScope.SelectOtherListLabel() {
    Text(stringResource(R.string.trakt_custom_lists_change_item))
}
