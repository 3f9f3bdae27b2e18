/*
 * Holds two composable label lambdas for row-scoped slots: one shows the move-up text and one the
 * move-down text. Each label string is resolved from resources when it composes.
 */
package com.bririro.feature.settings.presentation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Text
import com.bririro.feature.settings.R

object `ComposableSingletons$DashboardShelfCustomizationDialogKt` {
    /**
     * Created once with the object, so every caller gets the same lambda instance. It can only run
     * where a RowScope receiver is present.
     */
    internal val `lambda$1785901981`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.settings_top_navigation_move_up),
        )
    }

    /**
     * Same shape as the move-up label, differing only in the string resource.
     */
    internal val `lambda$_1284139116`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.settings_top_navigation_move_down),
        )
    }
}
