/*
 * Defines two reusable composable lambdas for the settings provider list: an empty-state block
 * built from the no-providers title and subtitle, and a centred add-provider label. Both are
 * top-level vals, so each lambda is created once and the same instance is reused wherever it is
 * passed.
 */
package com.bririro.feature.settings.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bririro.core.ui.components.TvEmptyState
import com.bririro.core.ui.theme.primary
import com.bririro.feature.settings.R

/**
 * The LazyItemScope receiver means this can only run as lazy list item content; it fills the width
 * and adds 8dp of vertical padding.
 */
private val emptyProvidersLambda: @Composable LazyItemScope.() -> Unit = {
            TvEmptyState(
                title = stringResource(R.string.settings_no_providers),
                subtitle = stringResource(R.string.settings_no_providers_subtitle),
                modifier = androidx.compose.ui.Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp)
            )
}

/**
 * The Row fills the width and centres its content both ways, so the label sits in the middle of
 * the hosting box with 16dp of padding on every side.
 */
private val addProviderLambda: @Composable BoxScope.() -> Unit = {
                Row(
                    modifier = androidx.compose.ui.Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(R.string.settings_add_provider),
                        style = MaterialTheme.typography.bodyLarge,
                        color = primary
                    )
                }
}
