/*
 * Adapts the catalog index job store's upsert into a suspend function that takes one job update.
 */
package com.bririro.data.sync

private class XtreamIncrementalUpsertRef(
    private val store: CatalogIndexJobStore
) : suspend (CatalogIndexJobUpdate) -> Unit {
    override suspend fun invoke(update: CatalogIndexJobUpdate) = store.upsert(update)
}
