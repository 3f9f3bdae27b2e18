/*
 * Wraps HomeViewModel as an ActiveLiveSource callback that passes each chosen source unchanged to
 * switchLiveSource.
 */
package com.bririro.feature.live.home

import com.bririro.domain.model.ActiveLiveSource

internal class SwitchLiveSourceReference(
    private val viewModel: HomeViewModel
) : (ActiveLiveSource) -> Unit {
    override fun invoke(source: ActiveLiveSource) {
        viewModel.switchLiveSource(source)
    }
}
