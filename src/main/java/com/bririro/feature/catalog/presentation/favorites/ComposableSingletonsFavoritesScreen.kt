/*
 * Holds one composable lambda as an object-level val, so every use shares the same instance: a
 * lazy-list item that shows the empty-filter string in the dim surface colour with bodyLarge text.
 */
package com.bririro.feature.catalog.presentation.favorites

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bririro.core.ui.theme.onSurfaceDim
import com.bririro.feature.catalog.R

object ComposableSingletonsFavoritesScreenKt {
    // List item shown when the library filter leaves nothing to display.
    internal val emptyFilterItem: @Composable LazyItemScope.() -> Unit = {
        val it = stringResource(R.string.library_filter_empty)
        val bodyLarge = MaterialTheme.typography.bodyLarge
        Text(
            text = it,
            color = onSurfaceDim,
            style = bodyLarge
        )
    }
}
