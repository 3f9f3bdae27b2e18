/*
 * Callback object that holds the view model and passes any selected Stalker catalog mode to
 * updateStalkerCatalogMode unchanged.
 */
package com.bririro.feature.provider.setup

import com.bririro.domain.model.StalkerCatalogMode

private class StalkerCatalogModeSelectedAlt(
    private val viewModel: ProviderSetupViewModel
) : (StalkerCatalogMode) -> Unit {
    override fun invoke(mode: StalkerCatalogMode) {
        viewModel.updateStalkerCatalogMode(mode)
    }
}
