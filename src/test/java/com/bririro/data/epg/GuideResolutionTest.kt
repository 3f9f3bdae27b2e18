/*
 * Tests how guide programmes are chosen and stored, each test against a fresh in-memory database
 * holding one provider. The EpgResolutionEngine built in setUp reads several things from that
 * database: channels, channel-to-guide mappings, XMLTV source programmes, the provider's own
 * programmes and the provider-to-source links. The repositories under test are handed the same
 * engine and DAOs, so the rows they write are the rows the assertions read back. The helpers at
 * the end write channels and source links with raw SQL.
 */
package com.bririro.data.epg

import androidx.test.core.app.ApplicationProvider
import com.bririro.data.local.BririRoDatabase
import com.bririro.data.local.TransactionRunner
import com.bririro.data.local.entity.EpgChannelEntity
import com.bririro.data.local.entity.EpgProgrammeEntity
import com.bririro.data.local.entity.EpgSourceEntity
import com.bririro.data.local.entity.ProgramEntity
import com.bririro.data.local.inMemoryDatabase
import com.bririro.data.local.insertProvider
import com.bririro.data.parser.XmltvParser
import com.bririro.data.repository.EpgRepositoryImpl
import com.bririro.data.repository.EpgSourceRepositoryImpl
import com.bririro.domain.model.Result
import com.bririro.domain.model.XmltvTimezonePolicy
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.zip.GZIPOutputStream
import kotlinx.coroutines.test.runTest
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GuideResolutionTest {
    private lateinit var db: BririRoDatabase
    private lateinit var engine: EpgResolutionEngine
    /**
     * Replaced in setUp by the inserted provider's id; every row the tests write hangs off this
     * id.
     */
    private var providerId = 0L

    @Before
    fun setUp() = runTest {
        db = inMemoryDatabase()
        providerId = db.insertProvider()
        // All DAOs and the TransactionRunner come from the same db, so the engine's reads and
        // writes share the test's database.
        engine = EpgResolutionEngine(
            db.channelDao(), db.channelEpgMappingDao(), db.epgProgrammeDao(), db.programDao(), db.providerSnapshotDao(),
            db.epgChannelDao(), db.providerEpgSourceDao(), TransactionRunner(db)
        )
    }

    @After
    fun tearDown() = db.close()

    @Test
    fun theFirstSourceByPriorityWinsAndTheProviderGuideOnlyFillsChannelsNoSourceHolds() = runTest {
        // news and local hold row ids from insertChannel, while the guide map returned later is
        // keyed by the stream ids 101 and 102 as strings.
        val news = insertChannel(streamId = 101, name = "BBC One HD", epgChannelId = "bbc1.uk")
        val local = insertChannel(streamId = 102, name = "Local TV", epgChannelId = "local.tv")
        // Inserted first but with priority 5, so insertion order cannot explain the result; the
        // priority 1 source must win.
        addSource("Later", priority = 5, channelId = "bbc1.uk", title = "From later source")
        addSource("First", priority = 1, channelId = "bbc1.uk", title = "From first source")
        db.programDao().insertAll(
            listOf(
                ProgramEntity(channelId = "bbc1.uk", providerId = providerId, title = "Provider news", startTime = 0, endTime = 1_000),
                ProgramEntity(channelId = "local.tv", providerId = providerId, title = "Provider local", startTime = 0, endTime = 1_000)
            )
        )

        engine.resolveForProvider(providerId)
        // The window 0..1000 covers every programme written above.
        val guide = engine.resolveGuideProgrammes(listOf(news, local), providerId, 0, 1_000)

        // Both sources and the provider guide hold bbc1.uk, yet only the priority 1 title comes
        // back. So the provider guide adds nothing to a channel that a source covers.
        assertEquals(listOf("From first source"), guide.getValue("101").map { it.title })
        // No source holds local.tv, so the provider's own programme fills it.
        assertEquals(listOf("Provider local"), guide.getValue("102").map { it.title })
    }

    @Test
    fun refreshingTheProviderGuideDropsProgrammesOlderThanTheRetention() = runTest {
        val hour = 60L * 60L * 1000L
        // now sits 100 days after zero, so now minus 20 hours stays positive.
        val now = 100L * 24L * hour
        val repository = EpgRepositoryImpl(OkHttpClient(), XmltvParser(), db.programDao(), db.channelDao(), TransactionRunner(db), engine)
        // Both programmes started 20 hours before now and ended 13 and 11 hours before it; each
        // title records how long ago it ended.
        val programmes = listOf(13L, 11L).map { endedHoursAgo ->
            ProgramEntity(channelId = "x", providerId = providerId, title = "${endedHoursAgo}h", startTime = now - 20 * hour, endTime = now - endedHoursAgo * hour)
        }

        repository.storeProgrammes(providerId, programmes, now)
        // Only the 11-hour programme survives, so the retention cutoff lies between 11 and 13
        // hours before now.
        assertEquals(listOf("11h"), db.programDao().getForChannelsSync(providerId, listOf("x"), 0, now).map { it.title })

        // A channel with one catch-up day; its epgChannelId is null, so it is not tied to channel
        // x.
        insertChannel(streamId = 1, name = "Catch-up", epgChannelId = null, catchUpDays = 1)
        repository.storeProgrammes(providerId, programmes, now)
        // Both programmes now survive, so one catch-up day stretches retention past 13 hours. The
        // count is 2 rather than 3, so the second store leaves no duplicate next to the row kept
        // from the first store.
        assertEquals(2, db.programDao().countByProvider(providerId))
    }

    @Test
    fun aGzippedXmltvSourceIsStoredWithItsOffsetTimes() = runTest {
        // The second programme has no offset, so under REQUIRE_OFFSET it is expected to be left
        // out.
        val xml = """
            <tv><channel id="bbc1.uk"><display-name>BBC One</display-name></channel>
            <programme channel="bbc1.uk" start="20240101200000 +0100" stop="20240101210000 +0100"><title>News</title></programme>
            <programme channel="bbc1.uk" start="20240101210000" stop="20240101220000"><title>No offset</title></programme></tv>
        """.trimIndent()
        // Port 0 lets the OS pick a free port, which is read back through server.address.port.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/guide.xml.gz") { exchange ->
            val body = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(xml.toByteArray()) } }.toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val repository = EpgSourceRepositoryImpl(
                ApplicationProvider.getApplicationContext(), db.epgSourceDao(), db.epgChannelDao(), db.epgProgrammeDao(),
                db.providerEpgSourceDao(), db.channelDao(), db.channelEpgMappingDao(), XmltvParser(), TransactionRunner(db),
                OkHttpClient(), engine
            )

            val result = repository.addSource("Guide", "http://127.0.0.1:${server.address.port}/guide.xml.gz", XmltvTimezonePolicy.REQUIRE_OFFSET, null)

            assertTrue(result is Result.Success)
            val sourceId = db.epgSourceDao().getByUrl("http://127.0.0.1:${server.address.port}/guide.xml.gz")!!.id
            val programmes = db.epgProgrammeDao().getForChannels(sourceId, listOf("bbc1.uk"), 0, Long.MAX_VALUE)
            assertEquals(listOf("News"), programmes.map { it.title })
            // 20:00 at +0100 is 19:00 UTC, and this value is that instant in epoch milliseconds.
            // This shows the offset was applied rather than the wall-clock time being read as UTC.
            assertEquals(1_704_135_600_000L, programmes.single().startTime)
            // The display-name from the channel element is stored with the source's channels.
            assertEquals(listOf("BBC One"), db.epgChannelDao().getBySourceId(sourceId).map { it.displayName })
        } finally {
            // Stopping in finally frees the port even when an assertion above fails.
            server.stop(0)
        }
    }

    /**
     * Writes one source with one channel and one programme spanning 0..1000, then links it to the
     * test provider at the given priority through raw SQL.
     */
    private suspend fun addSource(name: String, priority: Int, channelId: String, title: String) {
        val sourceId = db.epgSourceDao().insert(EpgSourceEntity(name = name, url = "http://$name.example/xmltv"))
        db.epgChannelDao().insertAll(listOf(EpgChannelEntity(epgSourceId = sourceId, channelId = channelId, displayName = name)))
        db.epgProgrammeDao().insertAll(listOf(EpgProgrammeEntity(epgSourceId = sourceId, xmltvChannelId = channelId, title = title, startTime = 0, endTime = 1_000)))
        db.openHelper.writableDatabase.execSQL(
            "INSERT INTO provider_epg_sources (providerId, epgSourceId, priority) VALUES (?, ?, ?)",
            arrayOf<Any>(providerId, sourceId, priority)
        )
    }

    /**
     * Writes every column this insert names, using zeros or empty strings for the ones the tests
     * do not vary. epgChannelId is what ties the channel to a guide channel id.
     */
    private fun insertChannel(streamId: Long, name: String, epgChannelId: String?, catchUpDays: Int = 0): Long {
        db.openHelper.writableDatabase.execSQL(
            "INSERT INTO channels (providerId, streamId, name, streamUrl, number, isAdult, isUserProtected, catchUpSupported, " +
                "catchUpDays, logicalGroupId, isDecorative, errorCount, syncFingerprint, epgChannelId) " +
                "VALUES (?, ?, ?, '', 0, 0, 0, 0, ?, '', 0, 0, '', ?)",
            arrayOf<Any?>(providerId, streamId, name, catchUpDays, epgChannelId)
        )
        // MAX(id) is taken as the new row's id, which holds because ids only grow in the test's
        // fresh database.
        return db.openHelper.readableDatabase.query("SELECT MAX(id) FROM channels").use { it.moveToFirst(); it.getLong(0) }
    }
}
