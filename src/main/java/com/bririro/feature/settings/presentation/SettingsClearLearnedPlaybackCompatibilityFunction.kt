/*
 * Wraps the view model as a no-argument function, so each call forwards to
 * clearLearnedPlaybackCompatibility.
 */
package com.bririro.feature.settings.presentation

internal class SettingsClearLearnedPlaybackCompatibilityFunction(
    private val viewModel: SettingsViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.clearLearnedPlaybackCompatibility()
}
