/*
 * Traces DataSyncQuotaOwner's daily run budget using explicit clock values passed as nowMs instead
 * of the real time.
 */
package com.bririro.data.platform

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataSyncQuotaOwnerTest {
    @Test
    fun sixHoursOfRunsUseUpTheDayUntilItsWindowHasPassed() {
        val quota = DataSyncQuotaOwner(ApplicationProvider.getApplicationContext())
        val hour = 60 * 60_000L
        // The first run holds the quota from 0 h to 4 h and the download from 5 h to 7 h, 6 hours
        // in all. A further acquire at 8 h therefore returns null. At 24 h the first run's window
        // has passed, so acquiring succeeds again.
        quota.release(quota.acquire(DataSyncServiceOwner.RECORDING, "a", nowMs = 0L)!!, nowMs = 4 * hour)
        val download = quota.acquire(DataSyncServiceOwner.DOWNLOAD, "b", nowMs = 5 * hour)!!
        // While the download is held, the snapshot lists only the download as active; the released
        // recording run is absent.
        assertEquals(setOf(DataSyncServiceOwner.DOWNLOAD), quota.snapshot(6 * hour).activeOwners)
        quota.release(download, nowMs = 7 * hour)
        assertNull(quota.acquire(DataSyncServiceOwner.RECORDING, "c", nowMs = 8 * hour))
        assertNotNull(quota.acquire(DataSyncServiceOwner.RECORDING, "c", nowMs = 24 * hour))
    }
}
