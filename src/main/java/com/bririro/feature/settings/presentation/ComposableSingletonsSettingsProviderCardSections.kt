/*
 * Holds one reusable composable lambda that draws the refresh label for the M3U VOD classification
 * setting.
 */
package com.bririro.feature.settings.presentation

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bririro.core.ui.theme.primary
import com.bririro.feature.settings.R

/**
 * As a top-level val, this lambda is created once and the same instance is reused; its BoxScope
 * receiver means it can only run inside box-scoped content.
 */
private val refreshLabelLambda: @Composable BoxScope.() -> Unit = {
            Text(
                text = stringResource(R.string.settings_m3u_vod_classification_refresh),
                style = MaterialTheme.typography.labelMedium,
                color = primary,
                modifier = androidx.compose.ui.Modifier.padding(horizontal = 16.dp, vertical = 10.dp)
            )
}
