/*
 * Keeps one reusable row-scope composable that renders a single localized text label.
 */
@file:Suppress("PropertyName", "RedundantVisibilityModifier", "UnusedReceiverParameter")

package com.bririro.feature.provider.setup

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Text

import com.bririro.feature.provider.R

/**
 * stringResource resolves during composition, so the label follows the current locale.
 */
internal val lambda617810866: @Composable RowScope.() -> Unit = {
  Text(text = stringResource(R.string.setup_jellyfin_quick_connect))
}
