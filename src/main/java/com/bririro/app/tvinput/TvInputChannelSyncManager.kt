package com.bririro.app.tvinput

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.media.tv.TvContract
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Keeps the system TV input framework's view of this app's channels current.
 */
@Singleton
class TvInputChannelSyncManager @Inject constructor(
    @param:ApplicationContext private val context: Context
) {
    /**
     * Tells the TV provider's observers (the system's live channels UI) that this app's channel
     * list changed, so they read it again. Devices without live TV support are skipped.
     */
    suspend fun refreshTvInputCatalog() {
        if (!context.packageManager.hasSystemFeature(PackageManager.FEATURE_LIVE_TV)) return
        val inputId = TvContract.buildInputId(ComponentName(context, TV_INPUT_SERVICE_CLASS))
        withContext(Dispatchers.IO) {
            context.contentResolver.notifyChange(TvContract.buildChannelsUriForInput(inputId), null)
        }
    }

    private companion object {
        const val TV_INPUT_SERVICE_CLASS = "com.bririro.app.tvinput.BririRoTvInputService"
    }
}
