/*
 * Holds one top-level composable lambda that shows the text for removing a live TV quick filter.
 */
package com.bririro.feature.settings.presentation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.Text
import com.bririro.feature.settings.R

/**
 * As a val, it is created once and reused, and it runs only where a RowScope is supplied.
 */
private val removeQuickFilterLambda: @Composable RowScope.() -> Unit = {
                            Text(stringResource(R.string.settings_live_tv_quick_filters_remove))
}
