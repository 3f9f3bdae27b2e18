/*
 * Emits a single empty channel list into the collector, then returns.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.Channel
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<List<Channel>>.emitEmptyBaseContentShelves() = emit(emptyList())
