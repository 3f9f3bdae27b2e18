package com.bririro.data.platform

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataSyncQuotaOwnerTest {
    @Test
    fun sixHoursOfRunsUseUpTheDayUntilItsWindowHasPassed() {
        val quota = DataSyncQuotaOwner(ApplicationProvider.getApplicationContext())
        val hour = 60 * 60_000L
        assertTrue(quota.acquire("recording:a", nowMs = 0L))
        quota.release("recording:a", nowMs = 4 * hour)
        assertTrue(quota.acquire("download:b", nowMs = 5 * hour))
        quota.release("download:b", nowMs = 7 * hour)
        assertFalse(quota.acquire("recording:c", nowMs = 8 * hour))
        assertTrue(quota.acquire("recording:c", nowMs = 24 * hour))
    }
}
