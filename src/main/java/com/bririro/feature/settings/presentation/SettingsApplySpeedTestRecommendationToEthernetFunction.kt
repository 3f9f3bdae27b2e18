/*
 * Wraps the view model as a no-argument function, so each call forwards to
 * applySpeedTestRecommendationToEthernet.
 */
package com.bririro.feature.settings.presentation

private class SettingsApplySpeedTestRecommendationToEthernetFunction(
    private val viewModel: SettingsViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.applySpeedTestRecommendationToEthernet()
}
