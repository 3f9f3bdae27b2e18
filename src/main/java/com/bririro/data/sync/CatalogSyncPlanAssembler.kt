/*
 * Builds a catalog sync plan registry by wrapping the delegate's sync methods, as bound method
 * references, into one operation bundle per source (Xtream, M3U, Stalker and Jellyfin) and passing
 * all four to the plan factory. No sync runs here; a reference calls into the delegate only when
 * it is later invoked.
 */
package com.bririro.data.sync

internal class CatalogSyncPlanAssembler(
    private val delegate: CatalogSyncPlanDelegate
) {
    /**
     * Each call builds new operation bundles, all bound to the single delegate given to the
     * constructor.
     */
    fun create(): CatalogSyncPlanRegistry {
        // The bundles differ in shape: M3U has no series operation, Jellyfin has no live or EPG
        // operation, and Stalker takes its arguments under shorter names.
        return CatalogSyncPlanFactory.create(
            xtream = XtreamCatalogSyncOperations(
                syncFull = delegate::syncXtreamFull,
                syncLive = delegate::syncXtreamLive,
                syncEpg = delegate::syncXtreamEpg,
                syncMovies = delegate::syncXtreamMovies,
                syncSeries = delegate::syncXtreamSeries,
                syncGuide = delegate::syncXtreamGuide
            ),
            m3u = M3uCatalogSyncOperations(
                syncFull = delegate::syncM3uFull,
                syncLive = delegate::syncM3uLive,
                syncEpg = delegate::syncM3uEpg,
                syncMovies = delegate::syncM3uMovies,
                syncGuide = delegate::syncM3uGuide
            ),
            stalker = StalkerCatalogSyncOperations(
                full = delegate::syncStalkerFull,
                live = delegate::syncStalkerLive,
                epg = delegate::syncStalkerEpg,
                movies = delegate::syncStalkerMovies,
                series = delegate::syncStalkerSeries,
                guide = delegate::syncStalkerGuide
            ),
            jellyfin = JellyfinCatalogSyncOperations(
                syncFull = delegate::syncJellyfinFull,
                syncMovies = delegate::syncJellyfinMovies,
                syncSeries = delegate::syncJellyfinSeries,
                syncGuide = delegate::syncJellyfinGuide
            )
        )
    }
}
