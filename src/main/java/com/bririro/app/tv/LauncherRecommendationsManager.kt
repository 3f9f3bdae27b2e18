package com.bririro.app.tv

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.media.tv.TvContract
import android.util.Log
import com.bririro.app.R
import com.bririro.domain.model.Channel
import com.bririro.domain.model.ContentType
import com.bririro.domain.repository.ChannelRepository
import com.bririro.domain.repository.FavoriteRepository
import com.bririro.domain.repository.ProviderRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * The app's preview channel on the launcher's home screen: the active provider's favourite live
 * channels, in favourites order. The channel is created once and kept; each refresh replaces its
 * programs.
 */
@Singleton
class LauncherRecommendationsManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val providerRepository: ProviderRepository,
    private val favoriteRepository: FavoriteRepository,
    private val channelRepository: ChannelRepository
) {
    suspend fun refreshRecommendations() = withContext(Dispatchers.IO) {
        if (!context.hasTvLauncherSurfaces()) return@withContext
        val provider = providerRepository.getActiveProvider().first()
        val channels = if (provider == null) {
            emptyList()
        } else {
            val ids = favoriteRepository.getAllFavorites(provider.id, ContentType.LIVE).first()
                .filter { it.groupId == null }
                .map { it.contentId }
                .distinct()
                .take(MAX_PROGRAMS)
            if (ids.isEmpty()) emptyList() else channelRepository.getChannelsByIds(ids).first()
        }
        try {
            val channelId = previewChannelId() ?: createPreviewChannel()
            replacePrograms(channelId, channels)
        } catch (error: RuntimeException) {
            Log.w(TAG, "Launcher recommendations refresh failed", error)
        }
    }

    /**
     * The TV provider lists only the calling app's channels.
     */
    private fun previewChannelId(): Long? =
        context.contentResolver.query(
            TvContract.Channels.CONTENT_URI,
            arrayOf(TvContract.Channels._ID, TvContract.Channels.COLUMN_TYPE),
            null,
            null,
            null
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                if (cursor.getString(1) == TvContract.Channels.TYPE_PREVIEW) return@use cursor.getLong(0)
            }
            null
        }

    private fun createPreviewChannel(): Long {
        val values = ContentValues().apply {
            put(TvContract.Channels.COLUMN_TYPE, TvContract.Channels.TYPE_PREVIEW)
            put(TvContract.Channels.COLUMN_DISPLAY_NAME, context.getString(R.string.app_name))
            put(
                TvContract.Channels.COLUMN_APP_LINK_INTENT_URI,
                Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                    .setPackage(context.packageName)
                    .toUri(Intent.URI_INTENT_SCHEME)
            )
        }
        val uri = context.contentResolver.insert(TvContract.Channels.CONTENT_URI, values)
            ?: error("The TV provider refused the preview channel")
        val channelId = ContentUris.parseId(uri)
        // Asks the launcher to show the new channel; the user may still hide it.
        TvContract.requestChannelBrowsable(context, channelId)
        return channelId
    }

    private fun replacePrograms(channelId: Long, channels: List<Channel>) {
        val resolver = context.contentResolver
        val existing = resolver.query(
            TvContract.buildPreviewProgramsUriForChannel(channelId),
            arrayOf(TvContract.PreviewPrograms._ID),
            null,
            null,
            null
        )?.use { cursor ->
            buildList { while (cursor.moveToNext()) add(cursor.getLong(0)) }
        }.orEmpty()
        existing.forEach { resolver.delete(TvContract.buildPreviewProgramUri(it), null, null) }
        channels.forEachIndexed { index, channel ->
            resolver.insert(TvContract.PreviewPrograms.CONTENT_URI, channel.toPreviewProgram(channelId, index))
        }
    }

    private fun Channel.toPreviewProgram(channelId: Long, weight: Int): ContentValues = ContentValues().apply {
        put(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID, channelId)
        put(TvContract.PreviewPrograms.COLUMN_TYPE, TvContract.PreviewPrograms.TYPE_CHANNEL)
        put(TvContract.PreviewPrograms.COLUMN_TITLE, name)
        put(TvContract.PreviewPrograms.COLUMN_LIVE, 1)
        // Higher weights come first, so the first favourite gets the highest.
        put(TvContract.PreviewPrograms.COLUMN_WEIGHT, MAX_PROGRAMS - weight)
        put(TvContract.PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID, id.toString())
        logoUrl?.takeIf { it.isNotBlank() }?.let {
            put(TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI, it)
            put(TvContract.PreviewPrograms.COLUMN_POSTER_ART_ASPECT_RATIO, TvContract.PreviewPrograms.ASPECT_RATIO_1_1)
        }
        put(
            TvContract.PreviewPrograms.COLUMN_INTENT_URI,
            playerLink(streamUrl, name, id, providerId, ContentType.LIVE).toString()
        )
    }

    private companion object {
        const val TAG = "LauncherRecommendations"
        const val MAX_PROGRAMS = 30
    }
}
