/*
 * Draws one series variant in a lazy list as a TV button, coloured by whether its raw series id
 * equals the selected id, and reports that id on click. Item is called with a list scope and an
 * index, and the index picks the entry from items, which must be a VodSeriesVariant.
 */
package com.bririro.feature.catalog.presentation.series

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Text
import com.bririro.core.ui.design.AppColors
import com.bririro.core.ui.interaction.TvButton
import com.bririro.domain.model.VodSeriesVariant

/** Renders one series version button, highlighted when it is the selected variant. */
internal class SeriesVariantItem(
    private val items: kotlin.collections.List<Any?>,
    private val selectedVariantId: Long,
    private val onSelectVariant: (Long) -> kotlin.Unit
) : Any() {
    @Composable
    public fun Item(scope: LazyItemScope, index: Int) {
        // An entry of any other type at this index throws ClassCastException.
        val variant = items[index] as VodSeriesVariant
        val isSelected = variant.rawSeriesId == selectedVariantId
        TvButton(
            onClick = { onSelectVariant(variant.rawSeriesId) },
            colors = ButtonDefaults.colors(
                containerColor = if (isSelected) AppColors.Brand else AppColors.SurfaceEmphasis,
                contentColor = if (isSelected) Color.White else AppColors.TextPrimary
            )
        ) {
            // Limited to one line, so a long label is cut with an ellipsis instead of wrapping.
            Text(
                text = variant.label,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
