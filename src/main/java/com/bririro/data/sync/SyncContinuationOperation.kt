/*
 * Lists the three kinds of work a sync continuation can request.
 */
package com.bririro.data.sync

enum class SyncContinuationOperation {
    FULL_CATALOG,
    INDEX_CATALOG,
    REFRESH_GUIDE
}
