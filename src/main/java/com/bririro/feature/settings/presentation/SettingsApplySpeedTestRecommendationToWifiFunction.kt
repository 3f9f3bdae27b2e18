/*
 * Wraps the view model as a no-argument function, so each call forwards to
 * applySpeedTestRecommendationToWifi.
 */
package com.bririro.feature.settings.presentation

private class SettingsApplySpeedTestRecommendationToWifiFunction(
    private val viewModel: SettingsViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.applySpeedTestRecommendationToWifi()
}
