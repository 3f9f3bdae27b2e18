/*
 * Binds a provider to the view model so that a callback taking only an hour delta adjusts that
 * provider's EPG time shift.
 */
package com.bririro.feature.settings.presentation

import com.bririro.domain.model.LegacyProvider

private class AdjustEpgTimeShift(
    private val viewModel: SettingsViewModel,
    private val provider: LegacyProvider
) : (Int) -> Unit {
    override fun invoke(hourDelta: Int) {
        viewModel.adjustEpgTimeShift(provider.id, hourDelta)
    }
}
