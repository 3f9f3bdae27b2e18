package com.bririro.app.diagnostics

import android.content.Context
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter

/**
 * Records an uncaught crash as a text report (time, thread, stack trace) in the app's files, one
 * file a crash, before the previous handler ends the process.
 */
object AppCrashReports {
    private const val DIRECTORY = "crash_reports"
    internal const val PREFIX = "crash_"

    fun directory(context: Context): File = File(context.filesDir, DIRECTORY)

    fun install(context: Context) {
        val appContext = context.applicationContext
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, error ->
            runCatching { record(appContext, thread.name, error, System.currentTimeMillis()) }
            previous?.uncaughtException(thread, error)
        }
    }

    fun record(context: Context, threadName: String, error: Throwable, timestampMs: Long): File {
        val trace = StringWriter().also { error.printStackTrace(PrintWriter(it)) }.toString()
        return File(directory(context).also { it.mkdirs() }, "$PREFIX$timestampMs.txt").apply {
            writeText("time=$timestampMs\nthread=$threadName\n$trace")
        }
    }
}
