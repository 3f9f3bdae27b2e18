package com.bririro.feature.settings.api

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

/**
 * Checks for, downloads and installs app updates for the settings screen.
 */
interface SettingsAppUpdatePort {
    /** The running app's version name. */
    val currentVersionName: String

    /** Reads the release feed; throws when it can't be read. */
    suspend fun fetchLatestRelease(): SettingsAppRelease

    /** True when versionName is later than the running app's. */
    fun isNewerThanCurrent(versionName: String): Boolean

    /** Downloads the release's package and keeps it for install; throws when it fails. */
    suspend fun download(release: SettingsAppRelease)

    /** The version whose package is downloaded and waits for install, if any. */
    suspend fun downloadedVersionName(): String?

    /** Hands the downloaded package to the system installer; false when none is downloaded. */
    suspend fun installDownloaded(): Boolean

    /** The installer's final answer to each install handed to it: true when the update was installed. */
    val installOutcomes: Flow<Boolean> get() = emptyFlow()
}

/**
 * One release from the feed: its version, notes and package.
 */
data class SettingsAppRelease(
    val versionName: String,
    val releaseUrl: String?,
    val notes: String?,
    val downloadUrl: String?,
    val downloadSha256: String?
)
