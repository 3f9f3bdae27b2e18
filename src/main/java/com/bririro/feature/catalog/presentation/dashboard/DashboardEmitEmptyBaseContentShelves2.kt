/*
 * Emits one empty channel list to the collector and then returns.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.Channel
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<List<Channel>>.emitEmptyBaseContentShelves2() = emit(emptyList())
