/*
 * Holds the view model and, on each invocation, passes the chosen Xtream live sync mode to
 * updateXtreamLiveSyncMode unchanged.
 */
package com.bririro.feature.provider.setup

import com.bririro.domain.model.ProviderXtreamLiveSyncMode

private class XtreamLiveSyncModeSelectedAlt(
    private val viewModel: ProviderSetupViewModel
) : (ProviderXtreamLiveSyncMode) -> Unit {
    override fun invoke(mode: ProviderXtreamLiveSyncMode) {
        viewModel.updateXtreamLiveSyncMode(mode)
    }
}
