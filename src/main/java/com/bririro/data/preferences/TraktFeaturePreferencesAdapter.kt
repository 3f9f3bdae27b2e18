/*
 * Exposes the repository's two Trakt flags and their setters by delegation alone. Each flow is
 * fetched from the repository on every property read, and each setter is a suspend call forwarded
 * as is, with no state kept here.
 */
package com.bririro.data.preferences

import com.bririro.domain.trakt.TraktFeaturePreferences
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

/**
 * The Trakt flags of PreferencesRepository under the names TraktFeaturePreferences gives them.
 */
@Singleton
class TraktFeaturePreferencesAdapter @Inject constructor(
    private val repository: PreferencesRepository
) : TraktFeaturePreferences {
    /**
     * A getter, not a stored field, so each read returns whatever flow the repository exposes at
     * that moment.
     */
    override val scrobblingEnabled: Flow<Boolean>
        get() = repository.traktScrobblingEnabled

    override val historySyncEnabled: Flow<Boolean>
        get() = repository.traktHistorySyncEnabled

    override suspend fun setScrobblingEnabled(enabled: Boolean) = repository.setTraktScrobblingEnabled(enabled)

    override suspend fun setHistorySyncEnabled(enabled: Boolean) = repository.setTraktHistorySyncEnabled(enabled)
}
