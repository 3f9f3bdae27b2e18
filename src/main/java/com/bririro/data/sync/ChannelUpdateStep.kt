/*
 * A step that delegates to store.applyChannels for one provider and one sync session.
 */
package com.bririro.data.sync

internal class ChannelUpdateStep(
    private val store: SyncCatalogStore,
    private val providerId: Long,
    private val sessionId: Long
) {
    suspend operator fun invoke() {
        store.applyChannels(providerId, sessionId)
    }
}
