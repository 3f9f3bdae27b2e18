/*
 * Wraps the view model's download-state refresh as a no-argument function object for callers.
 */
package com.bririro.feature.settings.presentation

private class RefreshDownloadState(
    private val viewModel: SettingsViewModel
) : kotlin.Function0<kotlin.Unit> {
    override fun invoke(){
        viewModel.refreshDownloadState()
    }
}
