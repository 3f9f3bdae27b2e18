package com.bririro.domain.usecase

import javax.inject.Inject

/**
 * Marks a title as watched in the playback history.
 */
class MarkAsWatched @Inject constructor()
