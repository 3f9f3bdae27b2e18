/*
 * Holds ready-made composable lambdas that each draw one localized text label for settings
 * dialogs. These cover the restore-sync buttons and title, a select-all label, the clear-history
 * confirm and cancel buttons with their title and body, and the crash-report close and delete
 * buttons with their title. Because each is built once as an object field, every caller shares one
 * instance instead of making a new lambda on each composition. Lambdas with a RowScope receiver
 * can be placed as row content, and plain ones go wherever a receiver-less composable is expected.
 */
package com.bririro.feature.settings.presentation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Text
import com.bririro.core.ui.theme.onSurface
import com.bririro.core.ui.theme.primary
import com.bririro.feature.settings.R

@Suppress("unused")
object ComposableSingletonsSettingsScreenDialogs {
    internal val lambda1258619974: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.settings_restore_sync_selected))
    }

    internal val lambda1920379196: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.settings_restore_later))
    }

    internal val lambda1438144639: @Composable () -> Unit = {
        Text(text = stringResource(R.string.settings_restore_sync_title))
    }

    internal val lambda1218660725: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.settings_select_all))
    }

    /**
     * The confirm label is tinted with the theme's primary colour while the cancel label below
     * uses onSurface, so the two choices look different.
     */
    internal val lambda1826592197: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.settings_clear_history_confirm),
            color = primary
        )
    }

    internal val lambda1352406973: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.settings_cancel),
            color = onSurface
        )
    }

    internal val lambda2006116862: @Composable () -> Unit = {
        Text(text = stringResource(R.string.settings_clear_history_dialog_title))
    }

    internal val lambda1730866371: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.settings_clear_history_dialog_body),
            color = onSurface
        )
    }

    /**
     * The crash-report close label uses primary and the delete label below uses onSurface, the
     * same colouring as the clear-history confirm and cancel pair.
     */
    internal val lambda274634940: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.player_close),
            color = primary
        )
    }

    internal val lambda681658426: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.settings_crash_report_delete),
            color = onSurface
        )
    }

    internal val lambda337546635: @Composable () -> Unit = {
        Text(text = stringResource(R.string.settings_crash_report_view_title))
    }
}
