/*
 * A no-argument callback that asks the view model to reset the captured provider's EPG time shift.
 */
package com.bririro.feature.settings.presentation

import com.bririro.domain.model.LegacyProvider

private class ResetEpgTimeShift(
    private val viewModel: SettingsViewModel,
    private val provider: LegacyProvider
) : () -> Unit {
    override fun invoke() {
        viewModel.resetEpgTimeShift(provider.id)
    }
}
