package com.bririro.app.tvinput

import android.content.ContentValues
import android.content.Context
import android.media.tv.TvContract
import android.media.tv.TvInputManager
import android.util.Log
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
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Keeps the system's channel list for the app's TV input (the Live Channels / system guide view)
 * in step with the active provider's favourite live channels. Nothing happens where the system has
 * no TV input of this app: a device without TV input framework, or a build without the input
 * service.
 */
@Singleton
class TvInputChannelSyncManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val providerRepository: ProviderRepository,
    private val favoriteRepository: FavoriteRepository,
    private val channelRepository: ChannelRepository
) {
    private val mutex = Mutex()

    suspend fun refreshTvInputCatalog() = withContext(Dispatchers.IO) {
        mutex.withLock {
            val inputId = registeredInputId() ?: return@withLock
            val provider = providerRepository.getActiveProvider().first()
            val channels = if (provider == null) {
                emptyList()
            } else {
                val ids = favoriteRepository.getAllFavorites(provider.id, ContentType.LIVE).first()
                    .filter { it.groupId == null }
                    .map { it.contentId }
                    .distinct()
                if (ids.isEmpty()) emptyList() else channelRepository.getChannelsByIds(ids).first()
            }
            try {
                replaceChannels(inputId, channels)
            } catch (error: RuntimeException) {
                Log.w(TAG, "TV input channel sync failed", error)
            }
        }
    }

    private fun registeredInputId(): String? {
        val manager = context.getSystemService(TvInputManager::class.java) ?: return null
        return manager.tvInputList.firstOrNull { it.serviceInfo.packageName == context.packageName }?.id
    }

    private fun replaceChannels(inputId: String, channels: List<Channel>) {
        val resolver = context.contentResolver
        val channelsUri = TvContract.buildChannelsUriForInput(inputId)
        resolver.delete(channelsUri, null, null)
        channels.forEachIndexed { index, channel ->
            resolver.insert(TvContract.Channels.CONTENT_URI, channel.toChannelValues(inputId, index))
        }
    }

    private fun Channel.toChannelValues(inputId: String, index: Int): ContentValues = ContentValues().apply {
        put(TvContract.Channels.COLUMN_INPUT_ID, inputId)
        put(TvContract.Channels.COLUMN_TYPE, TvContract.Channels.TYPE_OTHER)
        put(TvContract.Channels.COLUMN_DISPLAY_NAME, name)
        // Channels without a number of their own are numbered in favourites order.
        put(TvContract.Channels.COLUMN_DISPLAY_NUMBER, (if (number > 0) number else index + 1).toString())
        put(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID, id.toString())
    }

    private companion object {
        const val TAG = "TvInputChannelSync"
    }
}
