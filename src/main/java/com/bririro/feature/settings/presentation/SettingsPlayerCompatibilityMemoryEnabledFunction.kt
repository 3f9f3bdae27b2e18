/*
 * Adapts the view model to a Boolean callback, passing each value straight to
 * setPlayerCompatibilityMemoryEnabled without checks.
 */
package com.bririro.feature.settings.presentation

private class SettingsPlayerCompatibilityMemoryEnabledFunction(
    private val viewModel: SettingsViewModel,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = viewModel.setPlayerCompatibilityMemoryEnabled(value)
}
