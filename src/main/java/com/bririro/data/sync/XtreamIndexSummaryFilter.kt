/*
 * Adapts CatalogIndexJobStore.shouldRunSummary into a predicate over an optional index job; null
 * jobs go to the store too.
 */
package com.bririro.data.sync

import com.bririro.data.local.entity.XtreamIndexJobEntity

private class XtreamIndexSummaryFilter(
    private val store: CatalogIndexJobStore
) : (XtreamIndexJobEntity?) -> Boolean {
    override fun invoke(job: XtreamIndexJobEntity?): Boolean =
        store.shouldRunSummary(job)
}
