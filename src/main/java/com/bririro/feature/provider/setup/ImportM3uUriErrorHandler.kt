/*
 * Turns the M3U import exception held at construction into a message via resolveFileImportError
 * and stores it in the shared error state.
 */
package com.bririro.feature.provider.setup

import android.content.Context

import androidx.compose.runtime.MutableState

internal class ImportM3uUriErrorHandler(
    private val context: Context,
    private val e: Exception,
    private val fileImportError: MutableState<String?>
) {
    operator fun invoke() {
        fileImportError.value = resolveFileImportError(context, e)
    }
}
