/*
 * Supplies one box-scoped composable that draws the delete label. It uses 16 by 11 dp padding, the
 * onSurface color and the labelLarge style. It can be passed to any content slot that runs with a
 * BoxScope receiver.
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
import com.bririro.core.ui.theme.onSurface
import com.bririro.feature.settings.R

object `ComposableSingletons$SettingsBackupDialogsKt` {
    /**
     * Held as an object property, so it is built once and shared; the text itself is resolved
     * again whenever it composes.
     */
    internal val `lambda$1764837105`: @Composable BoxScope.() -> Unit = {
        Text(
            text = stringResource(R.string.settings_delete),
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 11.dp),
            color = onSurface,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}
