package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.AppHomeDashboardShelf
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits AppHomeDashboardShelf.DefaultOrder exactly once, then the flow completes.
 */
private suspend fun FlowCollector<List<AppHomeDashboardShelf>>.observeDefaultShelfOrder() =
    emit(AppHomeDashboardShelf.DefaultOrder)
