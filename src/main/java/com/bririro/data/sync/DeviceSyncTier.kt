/*
 * Lists three device sync tiers, declared in LOW, MID, HIGH order.
 */
package com.bririro.data.sync

enum class DeviceSyncTier {
    LOW,
    MID,
    HIGH
}
