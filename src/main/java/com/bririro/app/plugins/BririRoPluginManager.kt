/*
 * Finds plugin services through the package manager, keeps the found list and the discovery state
 * in StateFlows, and routes configuration, playback preparation, cast rewriting and APK installs
 * through Messenger calls to those services. discoverPlugins rebuilds the list; it runs again
 * after every successful install and at the start of every cast rewrite, and each time it
 * reapplies the enabled flags from the stored set. That set lives in a private SharedPreferences
 * file keyed by package and service class. Plugin calls are wrapped in runPluginCallOrNull, which
 * turns every failure except cancellation into null, so callers treat errors and missing replies
 * alike.
 */
package com.bririro.app.plugins

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.bririro.app.tvinput.TvInputChannelSyncManager
import com.bririro.data.local.dao.PluginProviderOwnershipDao
import com.bririro.domain.model.Result
import com.bririro.domain.model.StreamInfo
import com.bririro.domain.repository.CombinedM3uRepository
import com.bririro.domain.repository.ProviderRepository
import com.bririro.feature.playback.api.CastMediaRequest
import com.bririro.feature.system.api.BririRoPluginComponent
import com.bririro.feature.system.api.BririRoPluginManifest
import com.bririro.feature.system.api.InstalledBririRoPlugin
import com.bririro.feature.system.api.PluginConfigurationAction
import com.bririro.feature.system.api.PluginConfigurationSchema
import com.bririro.feature.system.api.PluginConfigurationSnapshot
import com.bririro.feature.system.api.PluginDiscoveryState
import com.bririro.feature.system.api.PluginDiscoveryStatus
import com.bririro.feature.system.api.owner
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import java.io.InputStream
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Finds the BririRo plugins installed on the device and talks to them. A plugin is a service that
 * answers the plugin action; it describes itself in a JSON manifest (service metadata, or its
 * manifest reply) and answers Messenger messages whose replies carry the Bundle keys "handled",
 * "success", "message", "output_url" and "status_label". Plugins start disabled; the user's
 * choice is kept in the app's preferences.
 */
@Singleton
class BririRoPluginManager @Inject constructor(
    @param:ApplicationContext internal val context: Context,
    internal val messengerClient: PluginMessengerClient,
    private val providerRepository: ProviderRepository,
    private val pluginProviderOwnershipDao: PluginProviderOwnershipDao,
    private val combinedM3uRepository: CombinedM3uRepository,
    private val tvInputChannelSyncManager: TvInputChannelSyncManager,
    private val pluginWorkCoordinator: PluginWorkCoordinator,
    private val okHttpClient: OkHttpClient,
    private val json: Json
) {
    /**
     * Opened on first use, so constructing the manager does not open the preferences file.
     */
    private val preferences by lazy { context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE) }

    /**
     * Stays empty until the first discovery that finishes; errors and timeouts leave it unchanged.
     */
    private val _plugins = MutableStateFlow<List<InstalledBririRoPlugin>>(emptyList())
    val plugins: StateFlow<List<InstalledBririRoPlugin>> = _plugins.asStateFlow()

    /**
     * Starts as LOADING, so anything observing before the first discovery sees loading rather than
     * a ready, empty list.
     */
    private val _discoveryStatus = MutableStateFlow(PluginDiscoveryStatus(PluginDiscoveryState.LOADING))
    val discoveryStatus: StateFlow<PluginDiscoveryStatus> = _discoveryStatus.asStateFlow()

    /**
     * Looks the plugins up again and asks each for its manifest and status. On a timeout the last
     * list stays.
     */
    suspend fun discoverPlugins(): List<InstalledBririRoPlugin> {
        // Reset to LOADING on every call, including the calls made by rewriteCastUrl and after an
        // install.
        _discoveryStatus.value = PluginDiscoveryStatus(PluginDiscoveryState.LOADING)
        val found = try {
            // The timeout bounds the package query and every per-service exchange together; on
            // expiry withTimeoutOrNull gives null instead of throwing.
            withTimeoutOrNull(DISCOVERY_TIMEOUT_MS) {
                // The package manager query is moved onto the IO dispatcher.
                val services = withContext(Dispatchers.IO) {
                    context.packageManager.queryIntentServices(
                        Intent(ACTION_PLUGIN_SERVICE),
                        PackageManager.GET_META_DATA
                    )
                }
                // Services are resolved in parallel and coroutineScope waits for all of them; a
                // null from resolvePluginInfo drops that service from the list.
                coroutineScope {
                    services.map { async { resolvePluginInfo(this, it) } }.awaitAll().filterNotNull()
                }
            }
        } catch (e: CancellationException) {
            // Rethrown so that the caller's cancellation is not reported as a discovery error.
            throw e
        } catch (e: Exception) {
            // An error keeps the previous list, so a failed lookup does not empty the plugins
            // flow.
            _discoveryStatus.value = PluginDiscoveryStatus(PluginDiscoveryState.ERROR, e.message.orEmpty())
            return _plugins.value
        }
        // Null here means DISCOVERY_TIMEOUT_MS ran out before every service had been resolved.
        if (found == null) {
            _discoveryStatus.value = PluginDiscoveryStatus(PluginDiscoveryState.TIMED_OUT, "Plugins did not answer in time")
            return _plugins.value
        }
        // Enabled flags come only from the stored set, so a plugin nobody has enabled stays
        // disabled whatever its entry says.
        val enabled = enabledOwners()
        // Sorted by lowercased display name, so "alpha" comes before "Beta".
        val plugins = found
            .map { it.copy(isEnabled = it.owner.key() in enabled) }
            .sortedBy { it.displayName.lowercase() }
        _plugins.value = plugins
        // The whole round counts as PARTIAL when any one plugin is PARTIAL; otherwise it is READY,
        // even when no plugin was found.
        _discoveryStatus.value = if (plugins.any { it.discoveryState == PluginDiscoveryState.PARTIAL }) {
            PluginDiscoveryStatus(PluginDiscoveryState.PARTIAL, "Some plugins did not answer")
        } else {
            PluginDiscoveryStatus(PluginDiscoveryState.READY)
        }
        return plugins
    }

    /**
     * Which channels play can depend on the enabled plugins, so the TV input catalog is refreshed
     * afterwards, in the background.
     */
    fun setPluginEnabled(plugin: InstalledBririRoPlugin, enabled: Boolean) {
        val key = plugin.owner.key()
        // toMutableSet works on a copy rather than the set SharedPreferences returned; adding a
        // key already present or removing one that is absent changes nothing.
        val owners = enabledOwners().toMutableSet().apply { if (enabled) add(key) else remove(key) }
        // apply writes asynchronously; the flow update below does not wait for the disk write.
        preferences.edit().putStringSet(KEY_ENABLED_PLUGINS, owners).apply()
        // Entries are matched by owner, so only entries for that component change; a plugin not in
        // the current list changes only in the preferences.
        _plugins.update { list -> list.map { if (it.owner == plugin.owner) it.copy(isEnabled = enabled) else it } }
        // Launched through the work coordinator, so this non-suspending call returns without
        // waiting for the catalog refresh.
        pluginWorkCoordinator.launchInBackground(tvInputChannelSyncManager::refreshTvInputCatalog)
    }

    suspend fun loadConfiguration(plugin: InstalledBririRoPlugin): Result<PluginConfigurationSnapshot> {
        // A thrown exception and a null reply both end up as the "did not answer" error.
        val reply = runPluginCallOrNull {
            messengerClient.send(
                packageName = plugin.packageName,
                serviceClassName = plugin.serviceClassName,
                messageType = MESSAGE_GET_CONFIGURATION,
                timeoutMs = CONFIGURATION_TIMEOUT_MS
            )
        } ?: return Result.error("${plugin.displayName} did not answer")
        // A missing schema or values string decodes to an empty default, so a reply with neither
        // gives an empty configuration rather than an error.
        return try {
            val schema = reply.getString(KEY_SCHEMA)
                ?.let { json.decodeFromString(PluginConfigurationSchema.serializer(), it) }
                ?: PluginConfigurationSchema()
            val values = reply.getString(KEY_VALUES)
                ?.let { json.decodeFromString(JsonObject.serializer(), it) }
                ?: JsonObject(emptyMap())
            Result.success(PluginConfigurationSnapshot(plugin, schema, values))
        } catch (e: SerializationException) {
            Result.error("${plugin.displayName} sent a configuration that could not be read", e)
        } catch (e: IllegalArgumentException) {
            Result.error("${plugin.displayName} sent a configuration that could not be read", e)
        }
    }

    suspend fun saveConfiguration(plugin: InstalledBririRoPlugin, values: JsonObject): Result<String> =
        sendConfigurationRequest(plugin, MESSAGE_SAVE_CONFIGURATION, Bundle().apply {
            // The values travel as one JSON string; whether the save worked is decided by the
            // reply's success flag.
            putString(KEY_VALUES, json.encodeToString(JsonObject.serializer(), values))
        }, "Configuration saved")

    suspend fun runConfigurationAction(
        plugin: InstalledBririRoPlugin,
        action: PluginConfigurationAction,
        values: JsonObject
    ): Result<String> =
        sendConfigurationRequest(plugin, MESSAGE_RUN_CONFIGURATION_ACTION, Bundle().apply {
            // The plugin sees only the action id; the label only builds the default success text,
            // so a label "Test" gives "Test done".
            putString(KEY_ACTION, action.id)
            putString(KEY_VALUES, json.encodeToString(JsonObject.serializer(), values))
        }, "${action.label} done")

    /**
     * Downloads the APK and hands it to the system installer, which asks the user to confirm.
     */
    suspend fun installFromUrl(url: String): Result<String> = try {
        // Request.Builder.url throws IllegalArgumentException for a malformed URL, which the last
        // catch reports as "Not a valid URL".
        val request = Request.Builder().url(url).build()
        // runInterruptible lets cancellation interrupt the blocking execute call on its IO thread.
        val response = withContext(Dispatchers.IO) { runInterruptible { okHttpClient.newCall(request).execute() } }
        // use closes the response on every path, including after install has read the body.
        response.use {
            val body = it.body
            // A non-2xx status such as 404 gives "Download failed: HTTP 404" and never opens an
            // installer session.
            if (!it.isSuccessful || body == null) {
                Result.error("Download failed: HTTP ${it.code}")
            } else {
                // contentLength is -1 when the server sends no length; openWrite takes -1 as an
                // unknown size.
                install(body.byteStream(), body.contentLength())
            }
        }
    } catch (e: IOException) {
        Result.error("Download failed: ${e.message.orEmpty()}", e)
    } catch (e: IllegalArgumentException) {
        Result.error("Not a valid URL", e)
    }

    suspend fun installFromUri(uri: Uri): Result<String> = try {
        // openInputStream can return null, which is turned into an IOException so a single catch
        // reports it.
        val input = withContext(Dispatchers.IO) { context.contentResolver.openInputStream(uri) }
            ?: throw IOException("Cannot open $uri")
        // No size is known for a content uri, so -1 is passed as the unknown size.
        input.use { install(it, -1L) }
    } catch (e: IOException) {
        Result.error("Could not read the file: ${e.message.orEmpty()}", e)
    } catch (e: SecurityException) {
        Result.error("Could not read the file: ${e.message.orEmpty()}", e)
    }

    /**
     * Lets the first enabled "playback.prepare" plugin that handles the stream prepare it. The
     * stream stays as given when none handles it in time.
     */
    suspend fun preparePlaybackStreamInfo(streamInfo: StreamInfo): Result<StreamInfo> =
        PreparePlaybackStreamInfoBlock(this, streamInfo).invoke()

    /**
     * The URL a cast receiver should open: the output of the first enabled "cast.rewrite" plugin
     * that handles the request, else the request's own URL.
     */
    suspend fun rewriteCastUrl(request: CastMediaRequest): String {
        val rawUrl = request.url
        // A full discovery runs first, so every cast rewrite updates both flows and rereads the
        // enabled flags.
        val plugins = playbackCandidates(discoverPlugins(), rawUrl, CAPABILITY_CAST_REWRITE)
        // Whenever the deadline wrapper or the plugins give null, the request's own URL is used.
        return withPluginPlaybackDeadline(CAST_REWRITE_TIMEOUT_MS) {
            coroutineScope { rewriteCastUrlWithPlugins(this, plugins, rawUrl, request) }
        } ?: rawUrl
    }

    /**
     * A prepared stream plays the reply's "output_url"; a blank one keeps the stream's URL.
     */
    internal fun applyPlaybackPreparationResponse(streamInfo: StreamInfo, response: Bundle): StreamInfo =
        streamInfo.copy(url = response.getString(KEY_OUTPUT_URL).orEmpty().ifBlank { streamInfo.url })

    /**
     * A plugin call that fails in any way counts as no answer.
     */
    internal suspend fun <T> runPluginCallOrNull(block: suspend () -> T?): T? = try {
        block()
    } catch (e: CancellationException) {
        // Cancellation is rethrown so a cancelled caller stops instead of carrying on with null.
        throw e
    } catch (e: Exception) {
        // Only Exception is caught; Errors still propagate to the caller.
        null
    }

    internal suspend fun readManifestFromService(packageName: String, serviceName: String): BririRoPluginManifest? {
        // A null reply gives no manifest.
        val reply = messengerClient.send(
            packageName = packageName,
            serviceClassName = serviceName,
            messageType = MESSAGE_GET_MANIFEST,
            timeoutMs = MANIFEST_TIMEOUT_MS
        ) ?: return null
        // A reply without the manifest key, or with JSON that does not decode, also gives null.
        return reply.getString(KEY_MANIFEST)?.let(::decodeManifest)
    }

    /**
     * Reads the same JSON manifest from the service's metadata, with no message exchange at all.
     */
    internal fun readManifestFromMetadata(metaData: Bundle?): BririRoPluginManifest? =
        metaData?.getString(META_DATA_MANIFEST)?.let(::decodeManifest)

    /**
     * Unlike readManifestFromService, exceptions thrown by the call also become null here.
     */
    internal suspend fun readManifestResult(packageName: String, serviceClassName: String): BririRoPluginManifest? =
        runPluginCallOrNull { readManifestFromService(packageName, serviceClassName) }

    /**
     * Any exception from the status request becomes null.
     */
    internal suspend fun readStatusResult(packageName: String, serviceClassName: String): Bundle? =
        runPluginCallOrNull { StatusResultRequest(this, packageName, serviceClassName).invoke() }

    /**
     * Malformed JSON and JSON that does not fit the manifest type both give null instead of an
     * exception.
     */
    private fun decodeManifest(text: String): BririRoPluginManifest? = try {
        json.decodeFromString(BririRoPluginManifest.serializer(), text)
    } catch (e: SerializationException) {
        null
    } catch (e: IllegalArgumentException) {
        null
    }

    private suspend fun sendConfigurationRequest(
        plugin: InstalledBririRoPlugin,
        messageType: Int,
        data: Bundle,
        defaultMessage: String
    ): Result<String> {
        // A thrown exception and a null reply both become the "did not answer" error.
        val reply = runPluginCallOrNull {
            messengerClient.send(
                packageName = plugin.packageName,
                serviceClassName = plugin.serviceClassName,
                messageType = messageType,
                data = data,
                timeoutMs = CONFIGURATION_TIMEOUT_MS
            )
        } ?: return Result.error("${plugin.displayName} did not answer")
        val message = reply.getString(KEY_MESSAGE).orEmpty()
        // success defaults to false, so a reply without the flag counts as a failure.
        return if (reply.getBoolean(KEY_SUCCESS, false)) {
            // A blank plugin message is replaced by the caller's default, such as "Configuration
            // saved".
            Result.success(message.ifBlank { defaultMessage })
        } else {
            Result.error(message.ifBlank { "${plugin.displayName} reported a failure" })
        }
    }

    /**
     * A missing key gives the empty set, which is why every plugin starts disabled.
     */
    private fun enabledOwners(): Set<String> =
        preferences.getStringSet(KEY_ENABLED_PLUGINS, emptySet()).orEmpty()

    /**
     * Package a.b with service class a.b.Svc gives the key "a.b/a.b.Svc"; this string is what the
     * enabled set stores.
     */
    private fun BririRoPluginComponent.key(): String =
        "$packageName/$serviceClassName"

    /**
     * Writes the APK into a PackageInstaller session and waits for the outcome. When the system
     * needs the user's confirmation, its confirmation screen is started.
     */
    private suspend fun install(input: InputStream, sizeBytes: Long): Result<String> {
        val installer = context.packageManager.packageInstaller
        // Creating the session and copying the APK run on the IO dispatcher because both block on
        // stream I/O.
        val sessionId = withContext(Dispatchers.IO) {
            val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
            val id = installer.createSession(params)
            // Any failure while writing abandons the session; errors from abandoning are ignored
            // so that the original exception is rethrown.
            try {
                installer.openSession(id).use { session ->
                    session.openWrite(APK_SESSION_NAME, 0, sizeBytes).use { output ->
                        input.copyTo(output)
                        // fsync flushes the written bytes to storage before the session is
                        // committed.
                        session.fsync(output)
                    }
                }
            } catch (e: Exception) {
                runCatching { installer.abandonSession(id) }
                throw e
            }
            id
        }
        // Appending the session id, for example ending in ".42", gives each install its own
        // action, so concurrent installs do not receive each other's results.
        val action = "$ACTION_INSTALL_STATUS.$sessionId"
        val result = suspendCancellableCoroutine<Result<String>> { continuation ->
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(receiverContext: Context, intent: Intent) {
                    // An intent without a status is read as a failure.
                    when (val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)) {
                        // Pending user action is not final: the receiver stays registered, and the
                        // later broadcast carrying the outcome resumes the coroutine.
                        PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                            @Suppress("DEPRECATION")
                            val confirm = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
                            // NEW_TASK is added because context is the application context, not an
                            // activity.
                            confirm?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)?.let(context::startActivity)
                        }
                        else -> {
                            // Unregistered before resuming; runCatching ignores a receiver that
                            // cancellation has already removed.
                            runCatching { context.unregisterReceiver(this) }
                            // Skips resuming a continuation that is no longer active, because
                            // resuming one twice throws.
                            if (!continuation.isActive) return
                            continuation.resume(
                                if (status == PackageInstaller.STATUS_SUCCESS) {
                                    Result.success("Plugin installed")
                                } else {
                                    Result.error(
                                        intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)
                                            ?: "Installation failed"
                                    )
                                }
                            )
                        }
                    }
                }
            }
            // Registered before the commit, so a receiver exists before the outcome broadcast can
            // be sent.
            ContextCompat.registerReceiver(context, receiver, IntentFilter(action), ContextCompat.RECEIVER_NOT_EXPORTED)
            // Cancellation only unregisters the receiver; the committed session is not abandoned
            // here.
            continuation.invokeOnCancellation { runCatching { context.unregisterReceiver(receiver) } }
            // From Android 12 a PendingIntent must state its mutability, and the installer adds
            // status extras to this intent, so it is mutable there.
            val flags = PendingIntent.FLAG_UPDATE_CURRENT or
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
            // The session id as request code, together with the per-session action, keeps
            // FLAG_UPDATE_CURRENT from overwriting another install's PendingIntent.
            val statusIntent = PendingIntent.getBroadcast(
                context,
                sessionId,
                Intent(action).setPackage(context.packageName),
                flags
            )
            // Opens a fresh session handle just to commit; use closes it once commit returns.
            installer.openSession(sessionId).use { it.commit(statusIntent.intentSender) }
        }
        // A successful install rediscovers plugins so the new one is listed, disabled until the
        // user enables it.
        if (result.isSuccess) discoverPlugins()
        return result
    }

    companion object {
        /** The intent action plugin services answer. */
        const val ACTION_PLUGIN_SERVICE = "com.bririro.plugin.PLUGIN_SERVICE"

        /** Service metadata holding the plugin's manifest as JSON. */
        const val META_DATA_MANIFEST = "com.bririro.plugin.manifest"

        /**
         * Message type codes sent to plugins; a plugin must use the same numbers to answer.
         */
        const val MESSAGE_GET_MANIFEST = 1
        const val MESSAGE_GET_CONFIGURATION = 4
        const val MESSAGE_SAVE_CONFIGURATION = 5
        const val MESSAGE_RUN_CONFIGURATION_ACTION = 7

        /**
         * Bundle keys used in plugin requests and replies.
         */
        const val KEY_SUCCESS = "success"
        const val KEY_MESSAGE = "message"
        const val KEY_MANIFEST = "manifest"
        const val KEY_SCHEMA = "schema"
        const val KEY_VALUES = "values"
        const val KEY_ACTION = "action"
        const val KEY_OUTPUT_URL = "output_url"

        /**
         * Capability name passed to playbackCandidates when choosing plugins that may rewrite cast
         * URLs.
         */
        const val CAPABILITY_CAST_REWRITE = "cast.rewrite"

        /**
         * Timeouts in milliseconds; the discovery timeout bounds the whole parallel round, not one
         * plugin.
         */
        private const val MANIFEST_TIMEOUT_MS = 1500L
        private const val CONFIGURATION_TIMEOUT_MS = 5000L
        private const val DISCOVERY_TIMEOUT_MS = 10_000L
        private const val CAST_REWRITE_TIMEOUT_MS = 5000L
        /**
         * Renaming the file or the key loses every stored enabled choice.
         */
        private const val PREFERENCES_NAME = "bririro_plugins"
        private const val KEY_ENABLED_PLUGINS = "enabled_plugins"
        private const val APK_SESSION_NAME = "plugin.apk"
        /**
         * Base action only; install appends the session id to it.
         */
        private const val ACTION_INSTALL_STATUS = "com.bririro.app.action.PLUGIN_INSTALL_STATUS"
    }
}
