/*
 * Tests plugin discovery and enabling through BririRoPluginManager, with a plugin package
 * registered in Robolectric's package manager. registerPluginService installs an exported service
 * with manifest metadata and a filter for the plugin action. It binds that component to a
 * Messenger whose handler answers requests. The manager gets a messenger client, a work
 * coordinator, an HTTP client and JSON, plus placeholder repositories, and is wrapped by
 * AppSystemPluginManagementAdapter for PluginsViewModel. The test waits for discovery to reach
 * READY, checks the listing built from the replies, enables the plugin and checks that the choice
 * survives a second discovery.
 */
package com.bririro.feature.system.presentation.plugins

import android.app.Application
import android.content.ComponentName
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import androidx.test.core.app.ApplicationProvider
import com.bririro.app.plugins.BririRoPluginManager
import com.bririro.app.plugins.PluginMessengerClient
import com.bririro.app.plugins.PluginWorkCoordinator
import com.bririro.app.system.AppSystemPluginManagementAdapter
import com.bririro.app.tvinput.TvInputCatalogRefreshWorker
import com.bririro.data.local.dao.PluginProviderOwnershipDao
import com.bririro.domain.model.CombinedM3uProfile
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.provider.ProviderSourceRegistry
import com.bririro.domain.repository.CombinedM3uRepository
import com.bririro.domain.repository.ProviderRepository
import com.bririro.feature.system.api.PluginDiscoveryState
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PluginsViewModelTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The package and service that registerPluginService installs and binds; the listed plugin's
     * serviceClassName must match it.
     */
    private val component = ComponentName("com.example.plugin", "com.example.plugin.ExamplePluginService")

    @Test
    fun installedPluginServiceIsListedFromItsRepliesAndCanBeEnabled() {
        // Registered before the manager and view model exist, so the service is in place for their
        // first discovery.
        registerPluginService()
        val manager = BririRoPluginManager(
            context,
            PluginMessengerClient(context),
            // The manager holds these for work the plugins screen does not reach.
            object : ProviderRepository {
                override fun getActiveProvider(): Flow<LegacyProvider?> = emptyFlow()
                override fun getProviders(): Flow<List<LegacyProvider>> = emptyFlow()
                override suspend fun getProvider(id: Long): LegacyProvider? = null
                override suspend fun addProvider(provider: LegacyProvider): Long = error("not reached")
            },
            object : PluginProviderOwnershipDao {},
            object : CombinedM3uRepository {
                // Profiles emit one empty list, while the provider flows above complete without
                // emitting.
                override fun getProfiles(): Flow<List<CombinedM3uProfile>> = kotlinx.coroutines.flow.flowOf(emptyList())
                override suspend fun getProfile(profileId: Long): CombinedM3uProfile? = null
                override suspend fun createProfile(name: String, providerIds: List<Long>): Long = error("not reached")
                override suspend fun renameProfile(profileId: Long, name: String) = Unit
                override suspend fun deleteProfile(profileId: Long) = Unit
                override suspend fun addProvider(profileId: Long, providerId: Long) = Unit
                override suspend fun removeProvider(profileId: Long, providerId: Long) = Unit
                override suspend fun setProviderEnabled(profileId: Long, providerId: Long, enabled: Boolean) = Unit
                override suspend fun moveProvider(profileId: Long, providerId: Long, up: Boolean) = Unit
            },
            EntryPointAccessors.fromApplication(context, TvInputCatalogRefreshWorker.Entry::class.java).tvInputChannelSyncManager(),
            PluginWorkCoordinator(),
            OkHttpClient(),
            Json { ignoreUnknownKeys = true }
        )
        val viewModel = PluginsViewModel(AppSystemPluginManagementAdapter(manager, object : ProviderSourceRegistry {}))

        val ready = awaitState(viewModel.uiState) { it.discoveryStatus.state == PluginDiscoveryState.READY }
        val plugin = ready.plugins.single()
        // The name comes from the manifest reply, not from the "Metadata Name" in the service
        // metadata.
        assertEquals("Example Plugin", plugin.displayName)
        assertEquals("Signed in", plugin.statusLabel)
        assertEquals(component.className, plugin.serviceClassName)
        // The plugin is found disabled; enabling it is the user's step below.
        assertFalse(plugin.isEnabled)

        viewModel.setPluginEnabled(plugin, true)
        // Enabling leaves activePluginOwner null.
        awaitState(viewModel.uiState) { it.plugins.single().isEnabled && it.activePluginOwner == null }
        // Looking the plugins up again keeps the user's choice.
        viewModel.refreshPlugins()
        val again = awaitState(viewModel.uiState) { it.discoveryStatus.state == PluginDiscoveryState.READY }
        // The second discovery keeps isEnabled true instead of resetting it.
        assertEquals(true, again.plugins.single().isEnabled)
    }

    /**
     * A plugin package with one service answering the plugin action: its metadata names it
     * "Metadata Name", its manifest reply "Example Plugin", and its status reply "Signed in".
     */
    private fun registerPluginService() {
        val packageManager = shadowOf(context.packageManager)
        val applicationInfo = ApplicationInfo().apply { packageName = component.packageName }
        packageManager.installPackage(PackageInfo().apply {
            packageName = component.packageName
            this.applicationInfo = applicationInfo
        })
        // The service is exported and carries applicationInfo and the manifest string under
        // META_DATA_MANIFEST in its metadata.
        packageManager.addOrUpdateService(ServiceInfo().apply {
            packageName = component.packageName
            name = component.className
            exported = true
            this.applicationInfo = applicationInfo
            metaData = Bundle().apply {
                putString(
                    BririRoPluginManager.META_DATA_MANIFEST,
                    """{"packageName":"com.example.plugin","displayName":"Metadata Name"}"""
                )
            }
        })
        // This filter lets an intent query for ACTION_PLUGIN_SERVICE match the service.
        packageManager.addIntentFilterForService(component, IntentFilter(BririRoPluginManager.ACTION_PLUGIN_SERVICE))
        // Runs on the main looper, so replies go out only when awaitState idles it. Each request
        // gets a fresh Message sent to its replyTo: MESSAGE_GET_MANIFEST gets the manifest JSON,
        // what 3 gets the "status_label" bundle, and anything else gets an empty bundle. Returning
        // true marks the request handled.
        val pluginHandler = Handler(Looper.getMainLooper()) { request ->
            val reply = Message.obtain()
            reply.data = when (request.what) {
                BririRoPluginManager.MESSAGE_GET_MANIFEST -> Bundle().apply {
                    putString(
                        "manifest",
                        """{"packageName":"com.example.plugin","displayName":"Example Plugin","description":"Rewrites stream URLs"}"""
                    )
                }
                3 -> Bundle().apply { putString("status_label", "Signed in") }
                else -> Bundle()
            }
            request.replyTo.send(reply)
            true
        }
        // bindService for this component receives the Messenger's binder, so PluginMessengerClient
        // exchanges messages with pluginHandler in the same process.
        shadowOf(context).setComponentNameAndServiceForBindService(component, Messenger(pluginHandler).binder)
    }

    /**
     * idle() runs due main-looper tasks, including pluginHandler's replies; the 10 ms real sleep
     * between passes lets off-thread discovery progress, for up to 5 s.
     */
    private fun <T> awaitState(state: StateFlow<T>, predicate: (T) -> Boolean): T {
        val deadline = System.currentTimeMillis() + 5_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            val value = state.value
            if (predicate(value)) return value
            check(System.currentTimeMillis() < deadline) { "State never matched: $value" }
            Thread.sleep(10)
        }
    }
}
