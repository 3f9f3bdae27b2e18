/*
 * Exposes the infinite-scroll setting as a cold Boolean flow: each collect subscribes upstream
 * anew, wrapping the caller's collector in VodInfiniteScrollCollector.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class VodInfiniteScrollFlow(
    private val upstream: Flow<Preferences>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(VodInfiniteScrollCollector(collector))
    }
}
