package com.bririro.app.tv

import android.app.Application
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.media.tv.TvContract
import androidx.test.core.app.ApplicationProvider
import com.bririro.data.local.entity.PlaybackHistoryEntity
import com.bririro.data.local.entity.ProviderEntity
import com.bririro.data.local.inMemoryDatabase
import com.bririro.data.preferences.PreferencesCorruptionRecovery
import com.bririro.data.preferences.PreferencesRepository
import com.bririro.data.repository.PlaybackHistoryRepositoryImpl
import com.bririro.data.repository.ProviderRepositoryImpl
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.PlaybackWatchedStatus
import com.bririro.domain.model.ProviderType
import com.bririro.standin.tv.StandInTvProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WatchNextManagerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun onlyStartedAndUnfinishedFilmsAndEpisodesAreInWatchNext() = runBlocking {
        // The leanback feature, plus a provider that resolves for TvContract.AUTHORITY, make the
        // environment look like a TV with a TV provider. Both are in place before the manager is
        // built or refreshed.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        shadowOf(app.packageManager).addOrUpdateProvider(ProviderInfo().apply {
            authority = TvContract.AUTHORITY
            packageName = "com.android.providers.tv"
            name = StandInTvProvider::class.java.name
            applicationInfo = ApplicationInfo().apply { packageName = "com.android.providers.tv" }
        })
        Robolectric.setupContentProvider(StandInTvProvider::class.java, TvContract.AUTHORITY)
        val db = inMemoryDatabase()
        val providerId = db.providerDao().insert(
            ProviderEntity(name = "P", type = ProviderType.XTREAM_CODES, serverUrl = "http://127.0.0.1", isActive = true)
        )
        val history = db.playbackHistoryDao()
        // Each of the three rows falls on a different side of the filter. The first is a movie
        // stopped at 60 000 of 600 000 ms, which is 10%. The second is a movie at its full length
        // marked COMPLETED_AUTO. The third is a LIVE item stopped halfway through 10 000 ms, which
        // is partly watched but is not a film.
        history.insertOrUpdate(PlaybackHistoryEntity(providerId = providerId, contentId = 1, contentType = ContentType.MOVIE, title = "Half seen", resumePositionMs = 60_000, totalDurationMs = 600_000, lastWatchedAt = 30))
        history.insertOrUpdate(PlaybackHistoryEntity(providerId = providerId, contentId = 2, contentType = ContentType.MOVIE, title = "Seen", resumePositionMs = 600_000, totalDurationMs = 600_000, watchedStatus = PlaybackWatchedStatus.COMPLETED_AUTO, lastWatchedAt = 20))
        history.insertOrUpdate(PlaybackHistoryEntity(providerId = providerId, contentId = 3, contentType = ContentType.LIVE, title = "News", resumePositionMs = 5_000, totalDurationMs = 10_000, lastWatchedAt = 10))
        val manager = WatchNextManager(
            app,
            ProviderRepositoryImpl(db.providerDao(), db.programDao(), db.syncMetadataDao(), db.providerConfigRevisionDao(), com.bririro.data.sync.ProviderWorkflowCommitFence(), com.bririro.data.remote.stalker.StalkerPortalStateStore(db.stalkerPortalStateDao(), com.google.gson.Gson())),
            PlaybackHistoryRepositoryImpl(history, PreferencesRepository(app, PreferencesCorruptionRecovery(app)), db.movieDao())
        )

        manager.refreshWatchNext()

        val rows = app.contentResolver.query(
            TvContract.WatchNextPrograms.CONTENT_URI,
            arrayOf(TvContract.WatchNextPrograms.COLUMN_TITLE, TvContract.WatchNextPrograms.COLUMN_LAST_PLAYBACK_POSITION_MILLIS),
            null, null, null
        )!!.use { c -> buildList { while (c.moveToNext()) add("${c.getString(0)} ${c.getLong(1)}") } }
        // Only the partly seen movie remains, with its resume position of 60 000 ms. The completed
        // movie and the live item are both absent.
        assertEquals(listOf("Half seen 60000"), rows)
        db.close()
    }
}
