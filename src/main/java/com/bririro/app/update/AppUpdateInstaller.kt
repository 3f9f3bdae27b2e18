package com.bririro.app.update

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Downloads an update package and hands it to the system installer.
 */
@Singleton
class AppUpdateInstaller @Inject constructor()
