/*
 * Presents the back-button visibility setting as a Flow by routing the Preferences source through
 * PlayerBackButtonVisibilityCollector.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences

import com.bririro.domain.model.PlayerBackButtonVisibility

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PlayerBackButtonVisibilityFlow(
    private val source: Flow<Preferences>
) : Flow<PlayerBackButtonVisibility> {
    /**
     * Each collection subscribes to source anew and finishes only when source finishes.
     */
    override suspend fun collect(collector: FlowCollector<PlayerBackButtonVisibility>) {
        source.collect(PlayerBackButtonVisibilityCollector(collector))
    }
}
