/*
 * Runs a live-guide refresh for an Xtream Codes provider through the app's Hilt-built SyncManager.
 * The guide is a one-programme XMLTV document served by a local HTTP server. Setup writes the
 * programme's times with a fixed +0200 offset. The test then reads the stored programme back and
 * checks its start as a UTC instant and its 30-minute length, so the parser must honour the offset
 * rather than take the wall-clock digits as they stand.
 */
package com.bririro.data.sync

import androidx.test.core.app.ApplicationProvider
import com.bririro.app.BririRoApp
import com.bririro.data.local.entity.ProviderEntity
import com.bririro.domain.model.ProviderType
import com.sun.net.httpserver.HttpServer
import dagger.hilt.android.EntryPointAccessors
import java.net.InetSocketAddress
import java.time.OffsetDateTime
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The guide side of a sync, through the app's graph, against an XMLTV document served on loopback.
 */
@RunWith(RobolectricTestRunner::class)
class ProviderGuideSyncTest {
    /**
     * Port 0 lets the system pick a free port, which the test reads later from server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private lateinit var syncManager: SyncManager

    @Before
    fun start() {
        // The next whole hour, so 14:37:22 becomes 15:00:00 and the programme lies in the future.
        val start = OffsetDateTime.now().withNano(0).withSecond(0).withMinute(0).plusHours(1)
        // The instant is converted to +02:00 before printing, so the digits agree with the written
        // offset: 13:00Z prints its time as 150000 followed by +0200.
        val stamp = { t: OffsetDateTime -> "%1\$tY%1\$tm%1\$td%1\$tH%1\$tM%1\$tS +0200".format(t.withOffsetSameInstant(java.time.ZoneOffset.ofHours(2))) }
        val xmltv = """<?xml version="1.0" encoding="UTF-8"?>
            <tv><channel id="news.de"><display-name>News</display-name></channel>
            <programme start="${stamp(start)}" stop="${stamp(start.plusMinutes(30))}" channel="news.de"><title>Headlines</title></programme>
            </tv>""".trimIndent()
        server.createContext("/xmltv.php") { exchange ->
            val body = xmltv.toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        syncManager = EntryPointAccessors.fromApplication(
            ApplicationProvider.getApplicationContext<BririRoApp>(),
            SyncWorker.SyncWorkerEntryPoint::class.java
        ).syncManager()
    }

    @After
    fun stop() = server.stop(0)

    @Test
    fun xtreamGuideStoresProgrammesAtTheirUtcTimes() = runBlocking {
        val url = "http://127.0.0.1:${server.address.port}"
        val providerId = syncManager.providerDao.insert(ProviderEntity(type = ProviderType.XTREAM_CODES, serverUrl = url))
        val provider = syncManager.loadCompatibilityProvider(providerId)!!
        syncManager.epgSyncExecutor.refreshXtreamEpg(provider, "$url/xmltv.php")

        val expectedStart = OffsetDateTime.now().withNano(0).withSecond(0).withMinute(0).plusHours(1).toInstant().toEpochMilli()
        val programs = syncManager.programDao.getForChannelsSync(providerId, listOf("news.de"), 0L, Long.MAX_VALUE)
        assertEquals(listOf("Headlines"), programs.map { it.title })
        // The comparison is in epoch millis, so the same instant passes whatever the test
        // machine's zone is.
        assertEquals(expectedStart, programs.single().startTime)
        assertEquals(30 * 60_000L, programs.single().endTime - programs.single().startTime)
    }
}
