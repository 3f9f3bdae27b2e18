package com.bririro.app.catalog

import android.content.Context
import androidx.core.content.ContextCompat
import com.bririro.app.service.DownloadForegroundService
import com.bririro.feature.catalog.api.CatalogDownloadStarter
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/** Starts the download service, which adds the download to the list and fetches it. */
class AppCatalogDownloadStarter @Inject constructor(
    @param:ApplicationContext private val context: Context
) : CatalogDownloadStarter {
    override fun startDownload(title: String, url: String, thumbnailUrl: String?) {
        ContextCompat.startForegroundService(context, DownloadForegroundService.startIntent(context, title, url, thumbnailUrl))
    }
}
