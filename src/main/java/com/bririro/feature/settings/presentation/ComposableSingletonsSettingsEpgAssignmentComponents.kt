/*
 * Supplies one box-scoped composable that draws the remove-assignment label. It uses errorColor,
 * the small labelSmall style and tight 8 by 4 dp padding. It can be placed in any slot whose
 * content receiver is BoxScope.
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
import com.bririro.core.ui.theme.errorColor
import com.bririro.feature.settings.R

object `ComposableSingletons$SettingsEpgAssignmentComponentsKt` {
    /**
     * Unlike the sibling labels, this one uses errorColor and labelSmall rather than onSurface and
     * labelLarge.
     */
    internal val `lambda$1379824869`: @Composable BoxScope.() -> Unit = {
        Text(
            text = stringResource(R.string.settings_epg_remove_assignment),
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            color = errorColor,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
