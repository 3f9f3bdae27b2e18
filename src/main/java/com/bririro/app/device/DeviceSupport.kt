/*
 * Answers device questions: TV detection is delegated to a core helper and cached per Context in
 * Compose, Fire TV detection checks a feature flag or the manufacturer, and removable app storage
 * directories are listed.
 */
package com.bririro.app.device

import android.content.Context
import android.os.Build
import android.os.Environment
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import java.io.File

fun Context.isTelevisionDevice(): Boolean = com.bririro.core.ui.device.isTelevisionDevice(this)

@Composable
fun rememberIsTelevisionDevice(): Boolean {
    val context = LocalContext.current
    // Keyed on context, so the check runs again only when the Context changes.
    return remember(context) { context.isTelevisionDevice() }
}

fun Context.isFireTvDevice(): Boolean {
    return packageManager.hasSystemFeature("amazon.hardware.fire_tv") ||
        Build.MANUFACTURER.equals("Amazon", ignoreCase = true)
}

fun Context.removableAppStorageDirs(): List<File> {
    return ContextCompat.getExternalFilesDirs(this, null)
        .filterNotNull()
        .filter { runCatching { Environment.isExternalStorageRemovable(it) }.getOrDefault(false) }
}
