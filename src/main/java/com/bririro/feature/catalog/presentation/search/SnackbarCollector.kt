/*
 * Shows each emitted string as a snackbar. Emit suspends until that snackbar is dismissed, so
 * messages appear one at a time.
 */
package com.bririro.feature.catalog.presentation.search

import androidx.compose.material3.SnackbarHostState

import kotlinx.coroutines.flow.FlowCollector

private class SnackbarCollector(
    private val snackbarHostState: SnackbarHostState
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        snackbarHostState.showSnackbar(value)
    }
}
