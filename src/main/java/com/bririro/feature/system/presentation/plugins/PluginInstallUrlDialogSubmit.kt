/*
 * Captures the install flag, normalized URL, keyboard controller and install callback, so a
 * no-argument callback can pass them all to submitUrl.
 */
package com.bririro.feature.system.presentation.plugins

import androidx.compose.ui.platform.SoftwareKeyboardController

private class PluginInstallUrlDialogSubmit(
    private val isInstalling: Boolean,
    private val normalizedUrl: String,
    private val keyboardController: SoftwareKeyboardController?,
    private val onInstall: () -> Unit
) : () -> Unit {
    /**
     * The values are fixed when the object is built, so a new instance is needed whenever any of
     * them changes.
     */
    override fun invoke() {
        submitUrl(
            isInstalling = isInstalling,
            url = normalizedUrl,
            keyboardController = keyboardController,
            onInstall = onInstall
        )
    }
}
