/*
 * Click handler that passes the variant's raw movie id to the selection callback.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.VodMovieVariant

internal class SelectVariantAction(
    private val onSelectVariant: (Long) -> Unit,
    private val variant: VodMovieVariant,
) : Function0<Unit> {
    override fun invoke() {
        onSelectVariant(variant.rawMovieId)
    }
}
