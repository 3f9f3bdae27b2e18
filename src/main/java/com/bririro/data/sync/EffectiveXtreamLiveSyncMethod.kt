/*
 * Lists the two live sync methods a sync can end up using.
 */
package com.bririro.data.sync

enum class EffectiveXtreamLiveSyncMethod {
    STREAM_ALL,
    CATEGORY_BY_CATEGORY
}
