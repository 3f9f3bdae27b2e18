package com.bririro.feature.settings.presentation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Text
import com.bririro.feature.settings.R

/**
 * File-level lambdas give every caller one shared instance; the RowScope receiver fits row-based
 * content slots.
 */
private val topNavigationMoveUp: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.settings_top_navigation_move_up))
}

private val topNavigationMoveDown: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.settings_top_navigation_move_down))
}
