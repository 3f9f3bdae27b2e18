package com.bririro.feature.settings.api

/**
 * The app's diagnostics (crash reports) as the settings screen shows them.
 */
interface SettingsDiagnosticsPort {
    /** The last uncaught crash the app recorded, if any. */
    fun latestCrashReport(): SettingsCrashReport?

    /** The report's full text; null when it is gone. */
    fun readCrashReport(report: SettingsCrashReport): String?

    fun deleteCrashReport(report: SettingsCrashReport): Boolean
}

/**
 * A recorded crash: when it happened and the exception's first line.
 */
data class SettingsCrashReport(
    val fileName: String,
    val timestampMs: Long,
    val exceptionSummary: String
)
