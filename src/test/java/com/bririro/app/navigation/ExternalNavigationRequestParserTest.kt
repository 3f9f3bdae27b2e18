package com.bririro.app.navigation

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.bririro.core.navigation.AppDestination
import com.bririro.core.navigation.ExternalNavigationRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExternalNavigationRequestParserTest {
    private val parser = ExternalNavigationRequestParser(ApplicationProvider.getApplicationContext<Context>())

    @Test
    fun searchActionsGiveSearchWithTheTrimmedQuery() {
        val search = Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "  news ")
        assertEquals(ExternalNavigationRequest.Search("news"), parser.parse(search))
        val google = Intent("com.google.android.gms.actions.SEARCH_ACTION").putExtra(SearchManager.QUERY, "sport")
        assertEquals(ExternalNavigationRequest.Search("sport"), parser.parse(google))
        assertNull(parser.parse(Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, " ")))
    }

    @Test
    fun appLinksGivePlayerOrDestination() {
        val player = parser.parse(view("bririro://player?streamUrl=http%3A%2F%2Fh%2Fs.ts&title=News&channelId=7&providerId=2&returnRoute=live_tv%3FcategoryId%3D5"))
        val request = (player as ExternalNavigationRequest.Player).request
        assertEquals("http://h/s.ts", request.streamUrl)
        assertEquals(7L, request.channelId)
        assertEquals(2L, request.providerId)
        assertEquals("LIVE", request.contentType)
        assertEquals(AppDestination.LiveTv(5L), request.returnRoute)
        assertNull(parser.parse(view("bririro://player?title=News&channelId=7&providerId=2")))

        assertEquals(
            ExternalNavigationRequest.Destination(AppDestination.LiveTv(5L)),
            parser.parse(view("bririro://live_tv?categoryId=5"))
        )
        assertEquals(
            ExternalNavigationRequest.Destination(AppDestination.SeriesDetail(42L)),
            parser.parse(view("bririro://series_detail/42"))
        )
        assertNull(parser.parse(view("bririro://nowhere")))
    }

    @Test
    fun playlistsGiveImportM3uByMimeTypeOrName() {
        assertEquals(
            ExternalNavigationRequest.ImportM3u("https://example.com/list.m3u8"),
            parser.parse(view("https://example.com/list.m3u8"))
        )
        val byType = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://files/42"), "audio/x-mpegurl")
        assertEquals(ExternalNavigationRequest.ImportM3u("content://files/42"), parser.parse(byType))
        val shared = Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/tv.m3u"))
        assertEquals(ExternalNavigationRequest.ImportM3u("file:///sdcard/tv.m3u"), parser.parse(shared))
        val sharedText = Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, " http://host/tv.m3u ")
        assertEquals(ExternalNavigationRequest.ImportM3u("http://host/tv.m3u"), parser.parse(sharedText))
    }

    @Test
    fun backupsGiveImportBackupByMimeTypeOrName() {
        assertEquals(
            ExternalNavigationRequest.ImportBackup("file:///sdcard/bririro-backup.json"),
            parser.parse(view("file:///sdcard/bririro-backup.json"))
        )
        val byType = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://files/9"), "application/json")
        assertEquals(ExternalNavigationRequest.ImportBackup("content://files/9"), parser.parse(byType))
    }

    @Test
    fun otherIntentsGiveNothing() {
        assertNull(parser.parse(null))
        assertNull(parser.parse(Intent(Intent.ACTION_MAIN)))
        assertNull(parser.parse(view("https://example.com/video.mp4")))
        assertNull(parser.parse(Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "hello")))
    }

    private fun view(uri: String) = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
}
