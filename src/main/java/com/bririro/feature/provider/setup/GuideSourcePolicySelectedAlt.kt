/*
 * Keeps a view model reference and, when invoked with a guide source policy, calls
 * updateGuideSourcePolicy with that policy unchanged.
 */
package com.bririro.feature.provider.setup

import com.bririro.domain.model.GuideSourcePolicy

private class GuideSourcePolicySelectedAlt(
    private val viewModel: ProviderSetupViewModel
) : (GuideSourcePolicy) -> Unit {
    override fun invoke(policy: GuideSourcePolicy) {
        viewModel.updateGuideSourcePolicy(policy)
    }
}
