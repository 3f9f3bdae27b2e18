package com.bririro.domain.model

/**
 * CLASSIC is the category list with a grid, MODERN the shelves.
 */
enum class VodViewMode(val storageValue: String) {
    CLASSIC("classic"),
    MODERN("modern");

    companion object {
        fun fromStorage(value: String?): VodViewMode = entries.firstOrNull { it.storageValue == value } ?: MODERN
    }
}

/**
 * How duplicate uploads of one title are shown: grouped into one entry, grouped only when sure
 * (SMART), or every upload on its own (SHOW_ALL).
 */
enum class VodDuplicateHandlingMode(val storageValue: String) {
    GROUPED("grouped"),
    SMART("smart"),
    SHOW_ALL("show_all");

    companion object {
        fun fromStorage(value: String?): VodDuplicateHandlingMode = entries.firstOrNull { it.storageValue == value } ?: SMART
    }
}

/**
 * Which upload of a grouped title plays first.
 */
enum class VodVariantPreferenceMode(val storageValue: String) {
    BALANCED("balanced"),
    BEST_QUALITY("best_quality"),
    MOST_RELIABLE("most_reliable"),
    FORCE_LATEST("force_latest"),
    LATEST_BEST_QUALITY("latest_best_quality"),
    MANUAL_LAST_CHOICE("manual_last_choice");

    companion object {
        fun fromStorage(value: String?): VodVariantPreferenceMode = entries.firstOrNull { it.storageValue == value } ?: BALANCED
    }
}

/**
 * Whether a VOD category loads page by page as it is scrolled, or whole when opened.
 */
enum class VodCategoryLoadMode(val storageValue: String) {
    PROGRESSIVE("progressive"),
    FULL("full");

    companion object {
        fun fromStorage(value: String?): VodCategoryLoadMode = entries.firstOrNull { it.storageValue == value } ?: PROGRESSIVE
    }
}
