package com.bririro.app.settings

import com.bririro.app.BuildConfig
import com.bririro.app.update.AppUpdateInstaller
import com.bririro.app.update.GitHubReleaseChecker
import com.bririro.feature.settings.api.SettingsAppRelease
import com.bririro.feature.settings.api.SettingsAppUpdatePort
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class AppSettingsUpdateAdapter @Inject constructor(
    private val releaseChecker: GitHubReleaseChecker,
    private val updateInstaller: AppUpdateInstaller
) : SettingsAppUpdatePort {
    override val currentVersionName: String get() = BuildConfig.VERSION_NAME

    override suspend fun fetchLatestRelease(): SettingsAppRelease = releaseChecker.fetchLatestRelease()

    override fun isNewerThanCurrent(versionName: String): Boolean = releaseChecker.isNewerThanCurrent(versionName)

    override suspend fun download(release: SettingsAppRelease) = updateInstaller.download(release)

    override suspend fun downloadedVersionName(): String? = updateInstaller.downloadedVersionName()

    override suspend fun installDownloaded(): Boolean = updateInstaller.installDownloaded()

    override val installOutcomes: Flow<Boolean> get() = updateInstaller.installOutcomes
}
