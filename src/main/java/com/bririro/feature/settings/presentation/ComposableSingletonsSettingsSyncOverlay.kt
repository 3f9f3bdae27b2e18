/*
 * Stores a single cancel-label lambda tinted with the theme's primary colour, built once so every
 * caller reuses the same instance rather than allocating a new one on each composition.
 */
package com.bririro.feature.settings.presentation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Text
import com.bririro.core.ui.theme.primary
import com.bririro.feature.settings.R

@Suppress("unused")
object ComposableSingletonsSettingsSyncOverlay {
    internal val lambda752381266: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.settings_cancel),
            color = primary
        )
    }
}
