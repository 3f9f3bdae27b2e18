package com.bririro.feature.live.epg

/**
 * Exposes the view model's requestMoreChannels as a no-argument bound callback.
 */
internal fun liveEpgRequestMoreChannels(viewModel: EpgViewModel): () -> Unit =
    viewModel::requestMoreChannels
