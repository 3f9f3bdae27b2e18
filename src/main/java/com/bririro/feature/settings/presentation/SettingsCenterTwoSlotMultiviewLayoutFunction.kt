/*
 * Adapts the view model to a Boolean callback, passing each value to
 * setCenterTwoSlotMultiviewLayout unchanged.
 */
package com.bririro.feature.settings.presentation

internal class SettingsCenterTwoSlotMultiviewLayoutFunction(
    private val viewModel: SettingsViewModel,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = viewModel.setCenterTwoSlotMultiviewLayout(value)
}
