/*
 * Keeps one shared composable lambda that draws a cancel label in primary colour with labelMedium
 * type. Its BoxScope receiver means it runs as the content of a Box.
 */
package com.bririro.feature.settings.presentation

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bririro.core.ui.theme.primary
import com.bririro.feature.settings.R

@Suppress("unused")
object ComposableSingletonsSettingsSelectionDialogComponents {
    internal val lambda2067121337: @Composable BoxScope.() -> Unit = {
        Text(
            text = stringResource(R.string.settings_cancel),
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 9.dp),
            color = primary,
            style = MaterialTheme.typography.labelMedium
        )
    }
}
