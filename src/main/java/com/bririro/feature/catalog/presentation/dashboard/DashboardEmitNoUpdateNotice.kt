/*
 * Emits one null notice, standing for no update notice.
 */
package com.bririro.feature.catalog.presentation.dashboard

import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<DashboardUpdateNotice?>.emitNoUpdateNotice() = emit(null)
