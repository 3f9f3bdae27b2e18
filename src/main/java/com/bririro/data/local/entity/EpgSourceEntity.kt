package com.bririro.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.bririro.domain.model.XmltvTimezonePolicy

/**
 * An external XMLTV source. etag and lastModifiedHeader are the validators of the last complete
 * download. A refresh stages its rows under a source row with the negated id, which
 * commitStagingSource folds into the live one.
 */
@Entity(
    tableName = "epg_sources",
    indices = [Index("url")]
)
data class EpgSourceEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val url: String,
    val timezonePolicy: XmltvTimezonePolicy = XmltvTimezonePolicy.REQUIRE_OFFSET,
    val timezoneId: String? = null,
    val lastRefreshAt: Long = 0,
    val lastSuccessAt: Long = 0,
    val lastError: String? = null,
    val etag: String? = null,
    val lastModifiedHeader: String? = null
)
