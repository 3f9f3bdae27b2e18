/*
 * Builds an InstalledBririRoPlugin from a resolved service entry and returns null when the
 * service, package or class name is missing. The manifest and status queries run concurrently in
 * the caller's scope, and both are awaited before the result is built. The manifest comes from the
 * plugin query if it answered, then from service metadata, and otherwise is a minimal default.
 */
package com.bririro.app.plugins

import android.content.pm.ResolveInfo
import com.bririro.feature.system.api.InstalledBririRoPlugin
import com.bririro.feature.system.api.PluginDiscoveryState
import com.bririro.feature.system.api.BririRoPluginManifest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun BririRoPluginManager.resolvePluginInfo(
    scope: CoroutineScope,
    resolveInfo: ResolveInfo
): InstalledBririRoPlugin? {
    val serviceInfo = resolveInfo.serviceInfo ?: return null
    val packageName = serviceInfo.packageName ?: return null
    val serviceClassName = serviceInfo.name ?: return null
    val appLabel = serviceInfo.loadLabel(context.packageManager)?.toString().orEmpty()
    val metadataManifest = readManifestFromMetadata(serviceInfo.metaData)
    // Both async calls start before either await, so the two plugin queries overlap instead of
    // running one after the other.
    val manifestDeferred = scope.async {
        readManifestResult(packageName, serviceClassName)
    }
    val statusDeferred = scope.async {
        readStatusResult(packageName, serviceClassName)
    }
    val rawManifest = manifestDeferred.await()
    val manifest = rawManifest
        ?: metadataManifest
        ?: BririRoPluginManifest(
            packageName = packageName,
            displayName = appLabel.ifBlank { packageName },
            description = "BririRo plugin"
        )
    val statusBundle = statusDeferred.await()
    val statusLabel = statusBundle?.getString("status_label").orEmpty()
    val statusDetail = statusBundle?.getString("message").orEmpty()
    // The state is READY only when both queries return non-null. A metadata or default manifest
    // still gives PARTIAL, because the check uses rawManifest, not manifest.
    val discoveryState = when {
        statusBundle == null -> PluginDiscoveryState.PARTIAL
        rawManifest == null -> PluginDiscoveryState.PARTIAL
        else -> PluginDiscoveryState.READY
    }

    return InstalledBririRoPlugin(
        packageName = packageName,
        serviceClassName = serviceClassName,
        appLabel = appLabel,
        manifest = manifest,
        false,
        statusLabel = statusLabel,
        statusDetail = statusDetail,
        discoveryState = discoveryState
    )
}
