/*
 * Supplies one box-scoped composable that draws the sign-out label. It uses 14 by 10 dp padding,
 * the onSurface color and the labelLarge style. It is meant for any content slot whose receiver is
 * BoxScope.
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

object `ComposableSingletons$SettingsBackupAboutSectionsKt` {
    /**
     * The string is looked up on each composition, so a locale change shows up on the next
     * recomposition without a new lambda.
     */
    internal val `lambda$163637343`: @Composable BoxScope.() -> Unit = {
        Text(
            text = stringResource(R.string.settings_drive_signout),
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
            color = onSurface,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}
