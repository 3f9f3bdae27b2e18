package com.bririro.feature.settings.presentation

import javax.inject.Inject

/**
 * Measures the connection's download speed for the buffering recommendation.
 */
class InternetSpeedTestRunner @Inject constructor()
