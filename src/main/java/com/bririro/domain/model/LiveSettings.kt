package com.bririro.domain.model

/**
 * Numbers shown beside channels: the provider's, the position in the group, or none.
 */
enum class ChannelNumberingMode(val storageValue: String) {
    GROUP("group"),
    PROVIDER("provider"),
    HIDDEN("hidden");

    companion object {
        fun fromStorage(value: String?): ChannelNumberingMode = entries.firstOrNull { it.storageValue == value } ?: GROUP
    }
}

/**
 * GROUPED shows one row per channel with its uploads as variants; RAW_VARIANTS lists every upload.
 */
enum class LiveChannelGroupingMode(val storageValue: String) {
    GROUPED("grouped"),
    RAW_VARIANTS("raw_variants");

    companion object {
        fun fromStorage(value: String?): LiveChannelGroupingMode = entries.firstOrNull { it.storageValue == value } ?: GROUPED
    }
}

/**
 * The name a grouped channel shows: the cleaned-up common name, the provider's original name, or
 * the common name with the original's distinguishing details.
 */
enum class GroupedChannelLabelMode(val storageValue: String) {
    CANONICAL("canonical"),
    ORIGINAL("original"),
    HYBRID("hybrid");

    companion object {
        fun fromStorage(value: String?): GroupedChannelLabelMode = entries.firstOrNull { it.storageValue == value } ?: CANONICAL
    }
}

/**
 * Which upload of a grouped live channel plays first.
 */
enum class LiveVariantPreferenceMode(val storageValue: String) {
    BALANCED("balanced"),
    BEST_QUALITY("best_quality"),
    STABILITY_FIRST("stability_first"),
    OBSERVED_ONLY("observed_only");

    companion object {
        fun fromStorage(value: String?): LiveVariantPreferenceMode = entries.firstOrNull { it.storageValue == value } ?: BALANCED
    }
}

/**
 * Density of the live channel list.
 */
enum class LiveTvChannelMode {
    STANDARD,
    COMFORTABLE,
    PRO
}

/**
 * When the live quick-filter chips are shown.
 */
enum class LiveTvQuickFilterVisibilityMode(val storageValue: String) {
    ALWAYS("always"),
    WHEN_AVAILABLE("available"),
    HIDDEN("hide");

    companion object {
        fun fromStorage(value: String?): LiveTvQuickFilterVisibilityMode =
            entries.firstOrNull { it.storageValue == value } ?: WHEN_AVAILABLE
    }
}

/**
 * The screen context a remote shortcut applies in; GLOBAL applies wherever a context has no own
 * choice.
 */
enum class RemoteShortcutProfile {
    GLOBAL,
    BROWSE,
    PLAYBACK
}

enum class RemoteColorButton {
    RED,
    GREEN,
    YELLOW,
    BLUE
}

enum class RemoteShortcutAction {
    NONE,
    TOGGLE_FAVORITE,
    PLAY_CHANNEL,
    ADD_TO_SPLIT_SCREEN,
    OPEN_GUIDE,
    OPEN_CHANNEL_LIST,
    OPEN_CATEGORY_LIST,
    OPEN_CHANNEL_INFO,
    OPEN_PLAYER_CONTROLS,
    NEXT_CHANNEL,
    PREVIOUS_CHANNEL,
    LAST_CHANNEL,
    PIN_CATEGORY,
    HIDE_CATEGORY,
    TOGGLE_CATEGORY_LOCK
}

/**
 * The colour-button actions the user chose, per profile.
 */
data class RemoteShortcutPreferences(
    val actions: Map<RemoteShortcutProfile, Map<RemoteColorButton, RemoteShortcutAction>> = emptyMap()
) {
    /**
     * The profile's own choice, else the GLOBAL one, else NONE.
     */
    fun resolvedAction(profile: RemoteShortcutProfile, button: RemoteColorButton): RemoteShortcutAction =
        actions[profile]?.get(button)
            ?: actions[RemoteShortcutProfile.GLOBAL]?.get(button)
            ?: RemoteShortcutAction.NONE
}
