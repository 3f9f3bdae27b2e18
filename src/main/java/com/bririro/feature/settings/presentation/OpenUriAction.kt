/*
 * Adapts a Compose UriHandler into a one-argument callback that opens the URI string it receives.
 */
package com.bririro.feature.settings.presentation

import androidx.compose.ui.platform.UriHandler

private class OpenUriAction(
    private val uriHandler: UriHandler,
) : (String) -> Unit {
    override fun invoke(uri: String) {
        uriHandler.openUri(uri)
    }
}
