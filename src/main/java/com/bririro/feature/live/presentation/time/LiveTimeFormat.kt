/*
 * Turns the app's clock setting into one time pattern and builds both a java.text formatter and a
 * java.time formatter from it in the default locale. Live TV's times look the same whichever API
 * formats them.
 */
package com.bririro.feature.live.presentation.time

import android.text.format.DateFormat as AndroidDateFormat
import androidx.compose.runtime.staticCompositionLocalOf
import com.bririro.domain.model.AppTimeFormat
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * The app's clock setting for live TV's times.
 */
val LocalLiveTimeFormat = staticCompositionLocalOf { AppTimeFormat.SYSTEM }

/**
 * SYSTEM asks Android for the locale's best pattern for the skeleton "jmm", where j stands for the
 * locale's preferred hour style.
 */
private fun liveTimePattern(format: AppTimeFormat): String = when (format) {
    AppTimeFormat.HOUR_12 -> "h:mm a"
    AppTimeFormat.HOUR_24 -> "HH:mm"
    AppTimeFormat.SYSTEM -> AndroidDateFormat.getBestDateTimePattern(Locale.getDefault(), "jmm")
}

fun createLiveTimeFormat(format: AppTimeFormat): DateFormat = SimpleDateFormat(liveTimePattern(format), Locale.getDefault())

fun createLiveTimeFormatter(format: AppTimeFormat): DateTimeFormatter = DateTimeFormatter.ofPattern(liveTimePattern(format), Locale.getDefault())
