package com.bririro.app.update

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Reads the app's release feed for a newer version.
 */
@Singleton
class GitHubReleaseChecker @Inject constructor()
