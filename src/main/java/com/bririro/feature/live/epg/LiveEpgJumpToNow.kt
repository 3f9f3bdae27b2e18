package com.bririro.feature.live.epg

/**
 * Exposes the view model's jumpToNow as a no-argument bound callback.
 */
internal fun liveEpgJumpToNow(viewModel: EpgViewModel): () -> Unit =
    viewModel::jumpToNow
