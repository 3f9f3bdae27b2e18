/*
 * Contract for copying favorites into local storage, returning counts or a failure reason.
 */
package com.bririro.domain.trakt

interface TraktFavoriteImporter {
    suspend fun importToLocal(): TraktFavoriteImportResult
}
