/*
 * Forwards catalog section progress text for a provider to the manager's progress handler, passing
 * the optional callback through unchanged.
 */
package com.bririro.data.sync

private class XtreamCatalogSectionProgressRef(
    private val manager: SyncManager
) : (Long, ((String) -> Unit)?, String) -> Unit {
    override fun invoke(providerId: Long, onProgress: ((String) -> Unit)?, text: String) = manager.progress(providerId, onProgress, text)
}
