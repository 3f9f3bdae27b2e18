package com.bririro.app

import android.app.Application
import android.content.Context
import androidx.work.Configuration
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.network.okhttp.OkHttpNetworkFetcherFactory
import com.bririro.data.remote.jellyfin.JellyfinImageAuthInterceptor
import dagger.hilt.android.HiltAndroidApp
import com.bririro.app.diagnostics.AppCrashReports
import javax.inject.Inject
import javax.inject.Provider
import okhttp3.OkHttpClient

/**
 * The application: builds the Hilt graph, gives Coil an image loader on the app's OkHttpClient,
 * and starts the database and the app's background work. WorkManager starts on demand from this
 * class's configuration; the app's workers reach the graph through their own entry points.
 */
@HiltAndroidApp(Application::class)
class BririRoApp : Hilt_BririRoApp(), Configuration.Provider, SingletonImageLoader.Factory {

    /**
     * Providers, so the client and the interceptor are built only when Coil first loads an image.
     */
    @Inject
    lateinit var okHttpClient: Provider<OkHttpClient>

    @Inject
    lateinit var jellyfinImageAuthInterceptor: Provider<JellyfinImageAuthInterceptor>

    @Inject
    lateinit var appStartupCoordinator: AppStartupCoordinator

    @Inject
    lateinit var databaseStartupCoordinator: DatabaseStartupCoordinator

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        AppCrashReports.install(this)
        // The database opens off the main thread first; the app's startup work follows.
        databaseStartupCoordinator.start()
        appStartupCoordinator.onApplicationCreated()
    }

    override fun newImageLoader(context: Context): ImageLoader {
        // Images share the app's connection pool; Jellyfin artwork gets its server's token.
        val imageClient by lazy {
            okHttpClient.get().newBuilder()
                .addInterceptor(jellyfinImageAuthInterceptor.get())
                .build()
        }
        return ImageLoader.Builder(context)
            .components {
                add(OkHttpNetworkFetcherFactory(callFactory = { imageClient }))
            }
            .build()
    }
}
