/*
 * Exposes the upstream Preferences flow as a flow of AppTheme values. Each collect call wraps its
 * collector in a new ThemeFlowCollector that converts every snapshot.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.bririro.domain.model.AppTheme
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ThemeFlow(
    private val upstream: Flow<Preferences>
) : Flow<AppTheme> {
    override suspend fun collect(collector: FlowCollector<AppTheme>) {
        upstream.collect(ThemeFlowCollector(collector))
    }
}
