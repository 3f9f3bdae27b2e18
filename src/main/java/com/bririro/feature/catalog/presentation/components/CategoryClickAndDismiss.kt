/*
 * Bundles a category's own click handler with the dismiss callback: the category's click runs
 * first, then dismiss.
 */
package com.bririro.feature.catalog.presentation.components

internal class CategoryClickAndDismiss(
                                    private val category: VodCategoryOption,
                                    private val onDismiss: () -> Unit
) : () -> Unit {
    override fun invoke() {
        category.onClick()
        onDismiss()
    }
}
