/*
 * Composable text lambdas for the downloads screen's buttons and delete dialog title, each reading
 * one string resource.
 */
package com.bririro.feature.system.presentation.downloads

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.bririro.feature.system.R

/**
 * As object properties, each lambda is built once, so every use receives the same instance.
 */
internal object ComposableSingletonsDownloadsScreen {
    val folderChangeButtonLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.download_folder_change))
    }

    val resumeButtonLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.download_resume))
    }

    val deleteButtonLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.download_delete))
    }

    val confirmDeleteButtonLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.downloads_delete_confirm_delete))
    }

    val cancelButtonLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.settings_cancel))
    }

    /**
     * The title has no RowScope receiver, so it fits a plain composable slot.
     */
    val deleteConfirmTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.downloads_delete_confirm_title))
    }
}
