package com.bririro.domain.model

/**
 * Stored by name; an unknown name reads as AUTO.
 */
enum class DecoderMode {
    AUTO,
    HARDWARE,
    SOFTWARE,
    COMPATIBILITY
}

/**
 * Live buffer size. Stored by name; an unknown name reads as AUTO.
 */
enum class PlaybackBufferMode {
    AUTO,
    SMALL,
    MEDIUM,
    LARGE
}

/**
 * The view video is drawn on. Stored by name; an unknown name reads as AUTO.
 */
enum class PlayerSurfaceMode {
    AUTO,
    SURFACE_VIEW,
    TEXTURE_VIEW
}

/**
 * Whether compressed audio is passed through to the receiver or decoded on the device.
 */
enum class AudioOutputPreference {
    AUTO,
    PREFER_PASSTHROUGH,
    DISABLE_PASSTHROUGH
}

/**
 * Where paused live TV is buffered. Stored by name; an unknown name reads as AUTOMATIC.
 */
enum class TimeshiftBackendPreference {
    AUTOMATIC,
    MEMORY,
    STORAGE
}

/**
 * COMPATIBILITY restricts VOD requests to the most widely supported HTTP behaviour.
 */
enum class VodHttpProtocolMode {
    AUTO,
    COMPATIBILITY
}

/**
 * Stream format requested for live channels. Stored by name.
 */
enum class LiveStreamFormatMode {
    AUTO,
    HLS,
    MPEG_TS
}

/**
 * Whether videos open in the app's player, in another app, or ask each time.
 */
enum class ExternalPlaybackMode(val storageValue: String) {
    INTERNAL_PLAYER("internal"),
    EXTERNAL_PLAYER("external"),
    ASK_EVERY_TIME("ask");

    companion object {
        fun fromStorage(value: String?): ExternalPlaybackMode =
            entries.firstOrNull { it.storageValue == value } ?: INTERNAL_PLAYER
    }
}

/**
 * DEFAULT shows the player's back button together with the other controls.
 */
enum class PlayerBackButtonVisibility(val storageValue: String) {
    DEFAULT("with_controls"),
    ALWAYS("always"),
    HIDDEN("hidden");

    companion object {
        fun fromStorage(value: String?): PlayerBackButtonVisibility =
            entries.firstOrNull { it.storageValue == value } ?: DEFAULT
    }
}

enum class LiveClockFont(val storageValue: String) {
    CLEAN("clean"),
    CLASSIC_SERIF("classic_serif"),
    DIGITAL_MONO("digital_mono");

    companion object {
        fun fromStorage(value: String?): LiveClockFont = entries.firstOrNull { it.storageValue == value } ?: DIGITAL_MONO
    }
}

/**
 * The corner of the live player the clock sits in.
 */
enum class LiveClockPosition(val storageValue: String) {
    TOP_START("top_start"),
    TOP_END("top_end"),
    BOTTOM_START("bottom_start"),
    BOTTOM_END("bottom_end");

    companion object {
        fun fromStorage(value: String?): LiveClockPosition = entries.firstOrNull { it.storageValue == value } ?: TOP_END
    }
}

enum class LiveClockSize(val storageValue: String) {
    SMALL("small"),
    MEDIUM("medium"),
    LARGE("large");

    companion object {
        fun fromStorage(value: String?): LiveClockSize = entries.firstOrNull { it.storageValue == value } ?: MEDIUM
    }
}

/**
 * What the player learnt about one decoder on one surface type: how often playback failed and
 * succeeded with it.
 */
data class PlaybackCompatibilityRecord(
    val key: PlaybackCompatibilityKey,
    val failureCount: Int = 0,
    val successCount: Int = 0
) {
    /**
     * Known bad only after repeated failures and no success at all.
     */
    fun isHighConfidenceKnownBad(): Boolean = failureCount >= 3 && successCount == 0
}

data class PlaybackCompatibilityKey(
    val decoderName: String,
    val surfaceType: String
)

/**
 * What playback last observed for one VOD upload, in epoch milliseconds; 0 means never.
 */
data class VodVariantObservation(
    val lastSuccessfulAt: Long = 0,
    val lastFailedAt: Long = 0
)
