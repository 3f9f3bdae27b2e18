/*
 * Builds the per-index item lambda for the variant selector. The variant at each index becomes a
 * button whose colors depend on whether its raw movie id equals the selected id, and whose click
 * passes that id back. The click object is remembered per callback and variant.
 */
package com.bririro.feature.catalog.presentation.movies

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.tv.material3.ButtonDefaults

import com.bririro.core.ui.design.AppColors
import com.bririro.core.ui.interaction.TvButton
import com.bririro.domain.model.VodMovieVariant

// Item content for the version selector: the selected variant is highlighted with the brand color.
fun VariantItemContent(
    items: List<VodMovieVariant>,
    selectedVariantId: Long,
    onSelectVariant: (Long) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val variant = items[index]
    val selected = variant.rawMovieId == selectedVariantId
    val onClick = remember(onSelectVariant, variant) { SelectVariantAction(onSelectVariant, variant) }
    TvButton(
        onClick = onClick,
        colors = ButtonDefaults.colors(
            containerColor = if (selected) {
                // A selected variant gets the brand container and white content.
                AppColors.Brand
            } else {
                // An unselected variant gets the emphasis surface and primary text.
                AppColors.SurfaceEmphasis
            },
            contentColor = if (selected) {
                Color.White
            } else {
                AppColors.TextPrimary
            },
        ),
        content = { VariantLabelContent(variant) },
    )
}
