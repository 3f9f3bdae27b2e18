/*
 * Passes a catalog index job update straight to the store's upsert.
 */
package com.bririro.data.sync

private suspend fun upsertCatalogIndexJob(
    store: CatalogIndexJobStore,
    update: CatalogIndexJobUpdate
) {
    store.upsert(update)
}
