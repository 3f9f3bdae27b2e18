/*
 * Wraps the view model as a no-argument function; each call invokes runInternetSpeedTest.
 */
package com.bririro.feature.settings.presentation

private class SettingsRunInternetSpeedTestFunction(
    private val viewModel: SettingsViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.runInternetSpeedTest()
}
