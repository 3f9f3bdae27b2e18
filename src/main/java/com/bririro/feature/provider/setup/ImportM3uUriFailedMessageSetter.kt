/*
 * Writes a fixed failure message, supplied at construction, into the shared M3U import error
 * state, replacing any previous value.
 */
package com.bririro.feature.provider.setup

import androidx.compose.runtime.MutableState

internal class ImportM3uUriFailedMessageSetter(
    private val fileImportFailedMessage: String,
    private val fileImportError: MutableState<String?>
) {
    operator fun invoke() {
        fileImportError.value = fileImportFailedMessage
    }
}
