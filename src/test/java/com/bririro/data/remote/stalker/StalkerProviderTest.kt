/*
 * Each test builds a StalkerProvider for one MAC address over a single shared OkHttp-backed API
 * service, with the portal URL under StandInIptvServer.base. Results are read by casting to
 * Result.Success or Result.Error, so an unexpected outcome fails the test with a
 * ClassCastException. The last test checks the string lookup on a JsonObject without any network
 * call.
 */
package com.bririro.data.remote.stalker

import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Result
import com.bririro.stubs.StandInIptvServer
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The portal client against the stand-in portal: catalog, the live-channel cap, search, playback
 * through create_link, and a MAC the portal does not know.
 */
@RunWith(RobolectricTestRunner::class)
class StalkerProviderTest {
    private val api = OkHttpStalkerApiService(OkHttpClient())

    /**
     * Only the MAC differs between tests; the provider id 9 matches the id inside the device
     * profile.
     */
    private fun provider(mac: String) = StalkerProvider(
        providerId = 9,
        api = api,
        deviceProfile = StalkerDeviceProfile(9, "${StandInIptvServer.base}/stalker_portal/c/", mac, "SN", "DEVICE", "UTC"),
        identityResolver = StalkerRemoteIdentityResolver()
    )

    @Test
    fun catalogIsPagedCappedSearchedAndPlayedThroughCreateLink() = runBlocking {
        val portal = provider("00:1A:79:00:00:01")
        val genres = (portal.getLiveCategories() as Result.Success).data
        // "All" comes first, followed by the portal's genres in the order the portal serves them.
        assertEquals(listOf("All", "News", "Sports", "Kids", "Documentary"), genres.map { it.name })
        val news = genres.first { it.name == "News" }.id
        assertEquals(4, (portal.getLiveStreams(news) as Result.Success).data.size)

        val channels = mutableListOf<String>()
        // maxChannels = 5 caps the walk: the callback collects five stream URLs and the Success
        // carries 5.
        assertEquals(Result.success(5), portal.streamLiveStreams(maxChannels = 5) { channels += it.streamUrl })

        val comedy = (portal.getVodCategories() as Result.Success).data.first { it.name == "Comedy" }.id
        // The search query narrows the Comedy category's first page to the one title matching
        // "cake".
        val found = (portal.getVodStreamsPage(comedy, page = 1, searchQuery = "cake") as Result.Success).data
        assertEquals(listOf("The Cake Thief"), found.items.map { it.name })

        // The provider hands out internal stream URLs that parseInternalStreamUrl turns back into
        // a token with its content type. resolveStreamUrl then asks the portal for the playable
        // /stalker/play/ URL.
        val token = StalkerUrlFactory.parseInternalStreamUrl(channels.first())!!
        assertEquals(ContentType.LIVE, token.contentType)
        val url = (portal.resolveStreamUrl(token) as Result.Success).data
        assertTrue(url, url.startsWith(StandInIptvServer.base + "/stalker/play/"))
    }

    @Test
    fun anUnknownMacIsRefusedWithThePortalsAnswer() = runBlocking {
        // An unknown MAC comes back as a Result.Error that carries the portal's message, not as a
        // thrown exception.
        val refused = provider("00:1A:79:FF:FF:FF").authenticate() as Result.Error
        assertTrue(refused.message, refused.message.startsWith("Access denied"))
    }

    @Test
    fun aNullFieldOfThePortalFallsBackToTheNextKey() {
        val profile = buildJsonObject { put("fname", JsonNull); put("login", "box") }
        // A key that is present but holds JsonNull counts as missing, so the lookup moves on to
        // "login".
        assertEquals("box", profile.string("fname", "login"))
    }
}
