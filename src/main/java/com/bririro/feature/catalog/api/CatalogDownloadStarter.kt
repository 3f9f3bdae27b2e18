package com.bririro.feature.catalog.api

/** Hands a movie or an episode to the downloads, which fetch it in the background. */
interface CatalogDownloadStarter {
    fun startDownload(title: String, url: String, thumbnailUrl: String?)
}
