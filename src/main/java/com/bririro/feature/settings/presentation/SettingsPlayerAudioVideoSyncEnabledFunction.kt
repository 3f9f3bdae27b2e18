/*
 * Adapts the view model to a Boolean callback, passing each value to
 * setPlayerAudioVideoSyncEnabled unchanged.
 */
package com.bririro.feature.settings.presentation

internal class SettingsPlayerAudioVideoSyncEnabledFunction(
    private val viewModel: SettingsViewModel,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = viewModel.setPlayerAudioVideoSyncEnabled(value)
}
