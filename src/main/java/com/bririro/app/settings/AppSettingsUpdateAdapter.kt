package com.bririro.app.settings

import com.bririro.app.update.AppUpdateInstaller
import com.bririro.app.update.GitHubReleaseChecker
import com.bririro.feature.settings.api.SettingsAppUpdatePort
import javax.inject.Inject

class AppSettingsUpdateAdapter @Inject constructor(
    private val releaseChecker: GitHubReleaseChecker,
    private val updateInstaller: AppUpdateInstaller
) : SettingsAppUpdatePort
