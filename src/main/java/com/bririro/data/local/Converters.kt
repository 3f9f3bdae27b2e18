/*
 * Room type converters that store each domain enum as its constant name and read it back with
 * valueOf; BririRoDatabase registers the class for all its entities and DAOs.
 */
package com.bririro.data.local

import androidx.room.TypeConverter
import com.bririro.domain.model.CatalogLayout
import com.bririro.domain.model.ChannelLogoSourcePolicy
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.GuideSourcePolicy
import com.bririro.domain.model.ProviderStatus
import com.bririro.domain.model.ProviderType
import com.bririro.domain.model.SeriesCatalogOrigin

/**
 * Enum columns are stored by constant name.
 */
class Converters {
    /**
     * Names, not ordinals, are stored, so reordering or adding constants leaves stored rows
     * readable.
     */
    @TypeConverter
    fun fromContentType(value: ContentType): String = value.name

    /**
     * valueOf throws IllegalArgumentException for a name the enum lacks, so renaming or removing a
     * constant makes rows that hold the old name fail to load.
     */
    @TypeConverter
    fun toContentType(value: String): ContentType = ContentType.valueOf(value)

    @TypeConverter
    fun fromCatalogLayout(value: CatalogLayout): String = value.name

    @TypeConverter
    fun toCatalogLayout(value: String): CatalogLayout = CatalogLayout.valueOf(value)

    @TypeConverter
    fun fromProviderType(value: ProviderType): String = value.name

    @TypeConverter
    fun toProviderType(value: String): ProviderType = ProviderType.valueOf(value)

    @TypeConverter
    fun fromProviderStatus(value: ProviderStatus): String = value.name

    @TypeConverter
    fun toProviderStatus(value: String): ProviderStatus = ProviderStatus.valueOf(value)

    /**
     * Each from and to pair has to stay symmetric: whatever the from side writes, the to side must
     * read back.
     */
    @TypeConverter
    fun fromGuideSourcePolicy(value: GuideSourcePolicy): String = value.name

    @TypeConverter
    fun toGuideSourcePolicy(value: String): GuideSourcePolicy = GuideSourcePolicy.valueOf(value)

    @TypeConverter
    fun fromChannelLogoSourcePolicy(value: ChannelLogoSourcePolicy): String = value.name

    @TypeConverter
    fun toChannelLogoSourcePolicy(value: String): ChannelLogoSourcePolicy = ChannelLogoSourcePolicy.valueOf(value)

    @TypeConverter
    fun fromSeriesCatalogOrigin(value: SeriesCatalogOrigin): String = value.name

    @TypeConverter
    fun toSeriesCatalogOrigin(value: String): SeriesCatalogOrigin = SeriesCatalogOrigin.valueOf(value)
}
