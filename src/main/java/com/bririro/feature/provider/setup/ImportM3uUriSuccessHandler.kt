/*
 * Applies a successful M3U file import to the form state: it selects M3U tab 1, sets the URL to
 * the imported file's path and clears the import error.
 */
package com.bririro.feature.provider.setup

import androidx.compose.runtime.MutableState

import com.bririro.domain.util.ProviderInputSanitizer

import java.io.File

import kotlin.jvm.internal.Ref

internal class ImportM3uUriSuccessHandler(
    private val viewModel: ProviderSetupViewModel,
    private val outFile: File,
    private val fileName: Ref.ObjectRef<String>,
    private val m3uUrl: MutableState<String>,
    private val name: MutableState<String>,
    private val fileImportError: MutableState<String?>
) {
    operator fun invoke() {
        viewModel.updateM3uTab(1)
        m3uUrl.value = "file://${outFile.absolutePath}"
        // Only derive the provider name from the file when none was entered yet
        if (name.value.isEmpty()) {
            name.value = ProviderInputSanitizer.sanitizeProviderNameForEditing(fileName.element)
        }
        fileImportError.value = null
    }
}
