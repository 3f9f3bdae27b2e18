/*
 * Supplies the two apply-action labels for the speed-test card as shared top-level composable
 * lambdas with a BoxScope receiver. Both draw one Text with 14.dp by 10.dp padding, the secondary
 * color and labelMedium, and they differ only in the Wi-Fi or Ethernet string resource.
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

import com.bririro.core.ui.theme.secondary
import com.bririro.feature.settings.R

@Suppress("unused")
internal val speedTestApplyWifiLabel: @Composable BoxScope.() -> Unit = {
    Text(
        text = stringResource(R.string.settings_speed_test_apply_wifi),
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
        color = secondary,
        style = MaterialTheme.typography.labelMedium
    )
}

/**
 * Keeps every setting the same as the Wi-Fi label except the text, so the two actions render with
 * identical styling.
 */
@Suppress("unused")
internal val speedTestApplyEthernetLabel: @Composable BoxScope.() -> Unit = {
    Text(
        text = stringResource(R.string.settings_speed_test_apply_ethernet),
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
        color = secondary,
        style = MaterialTheme.typography.labelMedium
    )
}
