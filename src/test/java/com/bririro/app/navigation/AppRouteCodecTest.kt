package com.bririro.app.navigation

import com.bririro.core.navigation.AppDestination
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppRouteCodecTest {
    @Test
    fun everyDestinationSurvivesTheRoundTrip() {
        val destinations = listOf(
            AppDestination.Welcome,
            AppDestination.Home,
            AppDestination.Epg,
            AppDestination.MultiView,
            AppDestination.Movies,
            AppDestination.Series,
            AppDestination.Vod,
            AppDestination.Downloads,
            AppDestination.Plugins,
            AppDestination.LiveTv(),
            AppDestination.LiveTv(-999L),
            AppDestination.Search(),
            AppDestination.Search("news & sport?"),
            AppDestination.SeriesDetail(42L),
            AppDestination.ProviderSetup(),
            AppDestination.ProviderSetup("content://downloads/list.m3u?x=1&y=2"),
            AppDestination.Settings(),
            AppDestination.Settings("file:///sdcard/backup.json")
        )
        destinations.forEach { destination ->
            assertEquals(destination, AppRouteCodec.decode(AppRouteCodec.encode(destination)))
        }
        assertEquals("live_tv?categoryId=5", AppRouteCodec.encode(AppDestination.LiveTv(5L)))
        assertEquals("series_detail/42", AppRouteCodec.encode(AppDestination.SeriesDetail(42L)))
    }

    @Test
    fun unknownRoutesDecodeToNull() {
        assertNull(AppRouteCodec.decode("player"))
        assertNull(AppRouteCodec.decode(""))
        assertNull(AppRouteCodec.decode("series_detail/abc"))
        assertEquals(AppDestination.LiveTv(), AppRouteCodec.decode("live_tv?categoryId=abc"))
    }
}
