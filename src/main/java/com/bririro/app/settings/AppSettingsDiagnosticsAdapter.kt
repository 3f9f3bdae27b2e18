package com.bririro.app.settings

import android.content.Context
import com.bririro.app.diagnostics.AppCrashReports
import com.bririro.feature.settings.api.SettingsCrashReport
import com.bririro.feature.settings.api.SettingsDiagnosticsPort
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject

class AppSettingsDiagnosticsAdapter @Inject constructor(
    @ApplicationContext private val context: Context
) : SettingsDiagnosticsPort {
    override fun latestCrashReport(): SettingsCrashReport? {
        val file = AppCrashReports.directory(context).listFiles { file: File -> file.name.startsWith(AppCrashReports.PREFIX) }
            ?.maxByOrNull { it.lastModified() } ?: return null
        val lines = file.readLines()
        return SettingsCrashReport(
            fileName = file.name,
            timestampMs = lines.firstOrNull { it.startsWith("time=") }?.substringAfter('=')?.toLongOrNull() ?: file.lastModified(),
            // The stack trace's first line names the exception and its message.
            exceptionSummary = lines.drop(2).firstOrNull().orEmpty()
        )
    }

    override fun readCrashReport(report: SettingsCrashReport): String? =
        File(AppCrashReports.directory(context), report.fileName).takeIf { it.isFile }?.readText()

    override fun deleteCrashReport(report: SettingsCrashReport): Boolean =
        File(AppCrashReports.directory(context), report.fileName).delete()
}
