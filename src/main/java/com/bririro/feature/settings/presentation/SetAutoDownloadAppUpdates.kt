/*
 * Forwards a Boolean to the view model's setter for downloading app updates automatically.
 */
package com.bririro.feature.settings.presentation

private class SetAutoDownloadAppUpdates(
    private val viewModel: SettingsViewModel
) : kotlin.Function1<kotlin.Boolean, kotlin.Unit> {
    override fun invoke(p1: Boolean){
        viewModel.setAutoDownloadAppUpdates(p1)
    }
}
