package com.bririro.app.tv

import android.content.Context
import android.content.pm.PackageManager
import android.media.tv.TvContract
import android.net.Uri
import com.bririro.app.navigation.ExternalNavigationRequestParser
import com.bririro.domain.model.ContentType

/**
 * The launcher rows (Watch Next, preview channels) live in the system's TV provider, which only
 * Android TV devices have; elsewhere there is nothing to publish to.
 */
internal fun Context.hasTvLauncherSurfaces(): Boolean =
    packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK) &&
        packageManager.resolveContentProvider(TvContract.AUTHORITY, 0) != null

/**
 * The app link that opens the player on a launcher entry; ExternalNavigationRequestParser reads it
 * back.
 */
internal fun playerLink(
    streamUrl: String,
    title: String,
    contentId: Long,
    providerId: Long,
    contentType: ContentType
): Uri = Uri.Builder()
    .scheme(ExternalNavigationRequestParser.APP_SCHEME)
    .authority(ExternalNavigationRequestParser.PLAYER_HOST)
    .appendQueryParameter("streamUrl", streamUrl)
    .appendQueryParameter("title", title)
    .appendQueryParameter("channelId", contentId.toString())
    .appendQueryParameter("providerId", providerId.toString())
    .appendQueryParameter("contentType", contentType.name)
    .build()
