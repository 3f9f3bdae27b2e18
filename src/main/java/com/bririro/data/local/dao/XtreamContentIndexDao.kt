package com.bririro.data.local.dao

import androidx.room.Dao
import androidx.room.Query

@Dao
interface XtreamContentIndexDao {
    /**
     * Returns the number of movie and series rows marked.
     */
    @Query(
        "UPDATE xtream_content_index SET state = 'STALE_REMOTE' " +
            "WHERE providerId = :providerId AND contentType IN ('MOVIE', 'SERIES')"
    )
    suspend fun markVodAndSeriesRowsStaleForRebuild(providerId: Long): Int

    /**
     * Deletes the rows of one content type that are still STALE_REMOTE and returns how many.
     */
    @Query(
        "DELETE FROM xtream_content_index " +
            "WHERE providerId = :providerId AND contentType = :contentType AND state = 'STALE_REMOTE'"
    )
    suspend fun pruneStaleLocalContentRows(providerId: Long, contentType: String): Int
}
