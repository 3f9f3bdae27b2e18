/*
 * Derives the dashboard's update notice from the stored name of the downloaded version, checked
 * against both the running build and the installer's file.
 */
package com.bririro.app.catalog

import com.bririro.app.BuildConfig
import com.bririro.app.update.AppUpdateInstaller
import com.bririro.app.update.GitHubReleaseChecker
import com.bririro.data.preferences.PreferencesRepository
import com.bririro.feature.catalog.api.CatalogUpdateAction
import com.bririro.feature.catalog.api.CatalogUpdateNotice
import com.bririro.feature.catalog.api.CatalogUpdatePort
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The dashboard's update notice from the downloaded package that the settings' download (or the
 * automatic check) left.
 */
class AppCatalogUpdatePort @Inject constructor(
    private val preferencesRepository: PreferencesRepository,
    private val updateInstaller: AppUpdateInstaller
) : CatalogUpdatePort {
    /**
     * Each read of this property builds a new mapped flow. A stored name yields a notice only if
     * compareVersions ranks it above BuildConfig.VERSION_NAME and the installer reports the same
     * name. A null name, one ranked equal or lower, or a name that differs from the installer's
     * gives null.
     */
    override val updateNotice: Flow<CatalogUpdateNotice?>
        get() = preferencesRepository.appUpdateDownloadVersionName.map { version ->
            val downloaded = version?.takeIf { GitHubReleaseChecker.compareVersions(it, BuildConfig.VERSION_NAME) > 0 }
                ?.takeIf { updateInstaller.downloadedVersionName() == it }
            downloaded?.let { CatalogUpdateNotice(it, updateInstaller.downloadedSha256(), CatalogUpdateAction.INSTALL) }
        }

    override suspend fun installDownloadedUpdate(): Boolean = updateInstaller.installDownloaded()
}
