/*
 * Declares a logging tag and a progress interval for M3U import.
 */
package com.bririro.data.sync

private const val M3U_IMPORTER_TAG = "SyncManagerM3u"

private const val M3U_PROGRESS_INTERVAL = 5_000
