/*
 * Holds one top-level composable lambda that shows the custom sync option text.
 */
package com.bririro.feature.settings.presentation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Text
import com.bririro.feature.settings.R

/**
 * The RowScope receiver means this can only run inside row-scoped content.
 */
private val customSyncOptionLambda: @Composable RowScope.() -> Unit = {
                    Text(stringResource(R.string.settings_sync_option_custom))
}
