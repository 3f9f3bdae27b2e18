/*
 * Supplies the change-action label for the live TV settings as a shared composable lambda with a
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

import com.bririro.feature.settings.R

/**
 * Passes no color, so the text color comes from the surrounding context rather than being fixed
 * here.
 */
@Suppress("unused")
internal val liveTvChangeLabel: @Composable BoxScope.() -> Unit = {
    Text(
        text = stringResource(R.string.settings_change),
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
        style = MaterialTheme.typography.labelMedium
    )
}
