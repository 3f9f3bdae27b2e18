/*
 * Runs the given action and then the dismiss callback, as one no-argument function.
 */
package com.bririro.feature.catalog.presentation.components

internal class ActionAndDismiss(
    private val action: () -> Unit,
    private val onDismiss: () -> Unit
) : () -> Unit {
    override fun invoke() {
        action()
        onDismiss()
    }
}
