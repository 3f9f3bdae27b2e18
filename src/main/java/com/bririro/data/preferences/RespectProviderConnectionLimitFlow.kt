/*
 * Turns a preferences flow into a Boolean flow for the multiview connection-limit setting, one
 * value per snapshot.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class RespectProviderConnectionLimitFlow(
    private val upstream: Flow<Preferences>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(RespectProviderConnectionLimitCollector(collector))
    }
}
