/*
 * Assembles a BririRoPluginManager from the Android context, plugin messaging, provider and M3U
 * repositories, the ownership DAO, TV input channel sync, plugin work coordination, an OkHttp
 * client and a kotlinx JSON instance. Providers flow from create() through the constructor into
 * final fields. get() resolves every one of them before calling newInstance(), and newInstance()
 * is the only place the manager constructor is invoked. No result is cached, so repeated get()
 * calls build separate managers.
 */
package com.bririro.app.plugins;

import android.content.Context;

import com.bririro.app.tvinput.TvInputChannelSyncManager;
import com.bririro.data.local.dao.PluginProviderOwnershipDao;
import com.bririro.domain.repository.CombinedM3uRepository;
import com.bririro.domain.repository.ProviderRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

/**
 * Collects nine providers for BririRoPluginManager and stores them untouched. Building the
 * factory never opens the database, network client, JSON instance or context.
 */
public final class BririRoPluginManager_Factory implements Factory<BririRoPluginManager> {
  /**
   * Each provider field is final and assigned once in the constructor, so a factory instance
   * resolves against the same nine providers for its whole life.
   */
  private final Provider<Context> contextProvider;

  private final Provider<PluginMessengerClient> messengerClientProvider;

  private final Provider<ProviderRepository> providerRepositoryProvider;

  private final Provider<PluginProviderOwnershipDao> pluginProviderOwnershipDaoProvider;

  private final Provider<CombinedM3uRepository> combinedM3uRepositoryProvider;

  private final Provider<TvInputChannelSyncManager> tvInputChannelSyncManagerProvider;

  private final Provider<PluginWorkCoordinator> pluginWorkCoordinatorProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Json> jsonProvider;

  public BririRoPluginManager_Factory(Provider<Context> contextProvider,
      Provider<PluginMessengerClient> messengerClientProvider,
      Provider<ProviderRepository> providerRepositoryProvider,
      Provider<PluginProviderOwnershipDao> pluginProviderOwnershipDaoProvider,
      Provider<CombinedM3uRepository> combinedM3uRepositoryProvider,
      Provider<TvInputChannelSyncManager> tvInputChannelSyncManagerProvider,
      Provider<PluginWorkCoordinator> pluginWorkCoordinatorProvider,
      Provider<OkHttpClient> okHttpClientProvider, Provider<Json> jsonProvider) {
    // These assignments keep only references, with no null check. A null provider is accepted here
    // and only fails later, as a NullPointerException, when get() calls it.
    this.contextProvider = contextProvider;
    this.messengerClientProvider = messengerClientProvider;
    this.providerRepositoryProvider = providerRepositoryProvider;
    this.pluginProviderOwnershipDaoProvider = pluginProviderOwnershipDaoProvider;
    this.combinedM3uRepositoryProvider = combinedM3uRepositoryProvider;
    this.tvInputChannelSyncManagerProvider = tvInputChannelSyncManagerProvider;
    this.pluginWorkCoordinatorProvider = pluginWorkCoordinatorProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public BririRoPluginManager get() {
    // All nine providers are resolved left to right, in declaration order, before the manager
    // exists. A failure in any one, for example the DAO provider, stops the chain and leaves the
    // later ones, such as the OkHttp client and JSON providers, unrequested.
    return newInstance(contextProvider.get(), messengerClientProvider.get(), providerRepositoryProvider.get(), pluginProviderOwnershipDaoProvider.get(), combinedM3uRepositoryProvider.get(), tvInputChannelSyncManagerProvider.get(), pluginWorkCoordinatorProvider.get(), okHttpClientProvider.get(), jsonProvider.get());
  }

  /**
   * Static entry equivalent to the constructor; it returns a new factory on every call rather than
   * a shared one.
   */
  public static BririRoPluginManager_Factory create(Provider<Context> contextProvider,
      Provider<PluginMessengerClient> messengerClientProvider,
      Provider<ProviderRepository> providerRepositoryProvider,
      Provider<PluginProviderOwnershipDao> pluginProviderOwnershipDaoProvider,
      Provider<CombinedM3uRepository> combinedM3uRepositoryProvider,
      Provider<TvInputChannelSyncManager> tvInputChannelSyncManagerProvider,
      Provider<PluginWorkCoordinator> pluginWorkCoordinatorProvider,
      Provider<OkHttpClient> okHttpClientProvider, Provider<Json> jsonProvider) {
    return new BririRoPluginManager_Factory(contextProvider, messengerClientProvider, providerRepositoryProvider, pluginProviderOwnershipDaoProvider, combinedM3uRepositoryProvider, tvInputChannelSyncManagerProvider, pluginWorkCoordinatorProvider, okHttpClientProvider, jsonProvider);
  }

  /**
   * Argument order must match the BririRoPluginManager constructor exactly. Any reorder there
   * needs the same reorder here and in get().
   */
  public static BririRoPluginManager newInstance(Context context,
      PluginMessengerClient messengerClient, ProviderRepository providerRepository,
      PluginProviderOwnershipDao pluginProviderOwnershipDao,
      CombinedM3uRepository combinedM3uRepository,
      TvInputChannelSyncManager tvInputChannelSyncManager,
      PluginWorkCoordinator pluginWorkCoordinator, OkHttpClient okHttpClient, Json json) {
    return new BririRoPluginManager(context, messengerClient, providerRepository, pluginProviderOwnershipDao, combinedM3uRepository, tvInputChannelSyncManager, pluginWorkCoordinator, okHttpClient, json);
  }
}
