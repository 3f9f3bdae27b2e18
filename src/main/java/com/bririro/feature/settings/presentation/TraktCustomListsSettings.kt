package com.bririro.feature.settings.presentation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Text
import com.bririro.core.ui.design.AppColors
import com.bririro.feature.settings.R

/**
 * Each label is a file-level lambda, so callers get one shared instance; the RowScope ones fit
 * row-based content slots.
 */
private val traktCustomListsRefresh: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.trakt_custom_lists_refresh))
}

/**
 * No receiver, unlike the button labels, and drawn in the secondary text colour.
 */
private val traktCustomListsName: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.trakt_custom_lists_name),
        color = AppColors.textSecondary
    )
}

private val traktCustomListsOptionalDescription: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.trakt_custom_lists_optional_description),
        color = AppColors.textSecondary
    )
}

private val traktCustomListsCreate: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.trakt_custom_lists_create))
}

private val traktCustomListsDeleteTextButton: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.trakt_custom_lists_delete))
}

/**
 * Uses the shared settings_cancel string, not a Trakt-specific one.
 */
private val traktCustomListsCancelTextButton: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.settings_cancel))
}

private val traktCustomListsDeleteTitle: @Composable () -> Unit = {
    Text(text = stringResource(R.string.trakt_custom_lists_delete_title))
}

private val traktCustomListsMoveUpOne: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.trakt_custom_lists_move_up))
}

private val traktCustomListsMoveDownOne: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.trakt_custom_lists_move_down))
}

/**
 * Same resource as traktCustomListsDeleteTextButton, so editing that string changes both.
 */
private val traktCustomListsDeleteButton: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.trakt_custom_lists_delete))
}

/**
 * Shares its string with traktCustomListsMoveUpOne, and MoveDownTwo likewise shares with
 * MoveDownOne.
 */
private val traktCustomListsMoveUpTwo: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.trakt_custom_lists_move_up))
}

private val traktCustomListsMoveDownTwo: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.trakt_custom_lists_move_down))
}

private val traktCustomListRemoveItem: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.trakt_custom_list_remove_item))
}
