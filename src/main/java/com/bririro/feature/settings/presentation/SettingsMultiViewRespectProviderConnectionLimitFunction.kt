/*
 * Adapts the view model to a Boolean callback, passing each value straight to
 * setMultiViewRespectProviderConnectionLimit without checks.
 */
package com.bririro.feature.settings.presentation

private class SettingsMultiViewRespectProviderConnectionLimitFunction(
    private val viewModel: SettingsViewModel,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = viewModel.setMultiViewRespectProviderConnectionLimit(value)
}
