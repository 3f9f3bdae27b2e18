package com.bririro.data.sync

/**
 * Same tag as the support file, so both log as SyncManager.
 */
private const val XTREAM_LIVE_STRATEGY_TAG = "SyncManager"
