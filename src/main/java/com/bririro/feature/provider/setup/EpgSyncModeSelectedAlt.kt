/*
 * Callback object that passes the chosen EPG sync mode straight through to updateEpgSyncMode on
 * the view model it holds.
 */
package com.bririro.feature.provider.setup

import com.bririro.domain.model.ProviderEpgSyncMode

private class EpgSyncModeSelectedAlt(
    private val viewModel: ProviderSetupViewModel
) : (ProviderEpgSyncMode) -> Unit {
    override fun invoke(mode: ProviderEpgSyncMode) {
        viewModel.updateEpgSyncMode(mode)
    }
}
