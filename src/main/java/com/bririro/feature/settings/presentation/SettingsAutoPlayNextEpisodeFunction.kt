/*
 * Adapts the view model to a Boolean callback, passing each value to setAutoPlayNextEpisode
 * unchanged.
 */
package com.bririro.feature.settings.presentation

private class SettingsAutoPlayNextEpisodeFunction(
    private val viewModel: SettingsViewModel,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = viewModel.setAutoPlayNextEpisode(value)
}
