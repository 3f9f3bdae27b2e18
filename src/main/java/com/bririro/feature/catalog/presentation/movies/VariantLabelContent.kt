package com.bririro.feature.catalog.presentation.movies

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import androidx.tv.material3.Text

import com.bririro.domain.model.VodMovieVariant

// Single-line label of a version button, ellipsized when too long.
@Composable
internal fun RowScope.VariantLabelContent(
    variant: VodMovieVariant,
) {
    // One line with an ellipsis keeps every version button the same height, however long its label
    // is.
    Text(
        text = variant.label,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
    )
}
