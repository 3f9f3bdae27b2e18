package com.bririro.app.navigation

import androidx.navigation.NavBackStackEntry
import com.bririro.core.navigation.PlayerNavigationRequest
import com.bririro.domain.model.MovieDetailPresentationHint
import com.bririro.domain.model.SeriesDetailPresentationHint

/**
 * What a screen hands to the next one beside its route, which carries ids only. The entry that
 * opens next takes it, and keeps it for as long as it lives; a later entry finds nothing.
 */
internal class AppNavigationPayloadStore : AppNavigationPayloads {
    private var pending: Any? = null
    private val taken = mutableMapOf<String, Any?>()

    fun handOn(payload: Any?) {
        pending = payload
    }

    private fun take(entry: NavBackStackEntry): Any? = taken.getOrPut(entry.id) { pending.also { pending = null } }

    override fun consumePlayerRequest(entry: NavBackStackEntry): PlayerNavigationRequest? = take(entry) as? PlayerNavigationRequest

    override fun consumeMoviePresentationHint(entry: NavBackStackEntry): MovieDetailPresentationHint? =
        take(entry) as? MovieDetailPresentationHint

    override fun consumeSeriesPresentationHint(entry: NavBackStackEntry): SeriesDetailPresentationHint? =
        take(entry) as? SeriesDetailPresentationHint
}
