/*
 * Wraps the view model's latest-update download as a no-argument function object to pass around.
 */
package com.bririro.feature.settings.presentation

private class DownloadLatestUpdate(
    private val viewModel: SettingsViewModel
) : kotlin.Function0<kotlin.Unit> {
    override fun invoke(){
        viewModel.downloadLatestUpdate()
    }
}
