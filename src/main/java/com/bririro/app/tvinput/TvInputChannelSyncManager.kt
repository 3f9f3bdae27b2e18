package com.bririro.app.tvinput

import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.media.tv.TvContract
import com.bririro.domain.repository.ChannelRepository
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
 * Keeps the system's channel list for the app's TV input (the live channels app and the system
 * guide read it from the TV provider) in step with the active provider's live channels. Devices
 * without live TV support are skipped.
 */
@Singleton
class TvInputChannelSyncManager @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val providerRepository: ProviderRepository,
    private val channelRepository: ChannelRepository
) {
    private val mutex = Mutex()

    /** The id the system gives the app's TV input service. */
    val inputId: String
        get() = TvContract.buildInputId(ComponentName(context, BririRoTvInputService::class.java))

    /**
     * Replaces the input's channels in the TV provider; each row keeps the app's channel id as its
     * internal provider id, which the input's session tunes by.
     */
    suspend fun refreshTvInputCatalog() {
        if (!context.packageManager.hasSystemFeature(PackageManager.FEATURE_LIVE_TV)) return
        withContext(Dispatchers.IO) {
            mutex.withLock {
                val provider = providerRepository.getActiveProvider().first()
                val channels = provider?.let { channelRepository.getChannelsByCategory(it.id, null).first() }.orEmpty()
                val resolver = context.contentResolver
                resolver.delete(TvContract.buildChannelsUriForInput(inputId), null, null)
                val rows = channels.mapIndexed { index, channel ->
                    ContentValues().apply {
                        put(TvContract.Channels.COLUMN_INPUT_ID, inputId)
                        put(TvContract.Channels.COLUMN_TYPE, TvContract.Channels.TYPE_OTHER)
                        put(TvContract.Channels.COLUMN_DISPLAY_NAME, channel.name)
                        // Channels without a number of their own are numbered in list order.
                        put(TvContract.Channels.COLUMN_DISPLAY_NUMBER, (if (channel.number > 0) channel.number else index + 1).toString())
                        put(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID, channel.id.toString())
                    }
                }
                if (rows.isNotEmpty()) resolver.bulkInsert(TvContract.Channels.CONTENT_URI, rows.toTypedArray())
            }
        }
    }
}
