/*
 * Supplies TypedProviderClientFactory objects to Dagger from six dependencies: the Xtream API
 * service, the Stalker API service, the Jellyfin provider, the preferences repository, the Stalker
 * remote identity resolver and the Stalker portal state store. The fields hold only providers.
 * get() calls all six in that order and passes the results to newInstance, which runs the
 * TypedProviderClientFactory constructor. Every get() therefore returns a new client factory. When
 * this class is passed as the client provider of the capability factories in this package, each of
 * them receives a client factory built here.
 */
package com.bririro.data.provider;

import com.bririro.data.preferences.PreferencesRepository;
import com.bririro.data.remote.jellyfin.JellyfinProvider;
import com.bririro.data.remote.stalker.StalkerApiService;
import com.bririro.data.remote.stalker.StalkerPortalStateStore;
import com.bririro.data.remote.stalker.StalkerRemoteIdentityResolver;
import com.bririro.data.remote.xtream.XtreamApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class TypedProviderClientFactory_Factory implements Factory<TypedProviderClientFactory> {
  private final Provider<XtreamApiService> xtreamApiServiceProvider;

  private final Provider<StalkerApiService> stalkerApiServiceProvider;

  // Unlike the other fields it is named jellyfinProvider, but it is still a Dagger Provider that
  // yields a JellyfinProvider object, not the object itself.
  private final Provider<JellyfinProvider> jellyfinProvider;

  private final Provider<PreferencesRepository> preferencesRepositoryProvider;

  private final Provider<StalkerRemoteIdentityResolver> stalkerRemoteIdentityResolverProvider;

  private final Provider<StalkerPortalStateStore> stalkerPortalStateStoreProvider;

  public TypedProviderClientFactory_Factory(Provider<XtreamApiService> xtreamApiServiceProvider,
      Provider<StalkerApiService> stalkerApiServiceProvider,
      Provider<JellyfinProvider> jellyfinProvider,
      Provider<PreferencesRepository> preferencesRepositoryProvider,
      Provider<StalkerRemoteIdentityResolver> stalkerRemoteIdentityResolverProvider,
      Provider<StalkerPortalStateStore> stalkerPortalStateStoreProvider) {
    this.xtreamApiServiceProvider = xtreamApiServiceProvider;
    this.stalkerApiServiceProvider = stalkerApiServiceProvider;
    this.jellyfinProvider = jellyfinProvider;
    this.preferencesRepositoryProvider = preferencesRepositoryProvider;
    this.stalkerRemoteIdentityResolverProvider = stalkerRemoteIdentityResolverProvider;
    this.stalkerPortalStateStoreProvider = stalkerPortalStateStoreProvider;
  }

  @Override
  public TypedProviderClientFactory get() {
    // Six provider calls run on each get(); if any of them throws, no client factory is built and
    // the exception reaches the caller.
    return newInstance(xtreamApiServiceProvider.get(), stalkerApiServiceProvider.get(), jellyfinProvider.get(), preferencesRepositoryProvider.get(), stalkerRemoteIdentityResolverProvider.get(), stalkerPortalStateStoreProvider.get());
  }

  public static TypedProviderClientFactory_Factory create(
      Provider<XtreamApiService> xtreamApiServiceProvider,
      Provider<StalkerApiService> stalkerApiServiceProvider,
      Provider<JellyfinProvider> jellyfinProvider,
      Provider<PreferencesRepository> preferencesRepositoryProvider,
      Provider<StalkerRemoteIdentityResolver> stalkerRemoteIdentityResolverProvider,
      Provider<StalkerPortalStateStore> stalkerPortalStateStoreProvider) {
    return new TypedProviderClientFactory_Factory(xtreamApiServiceProvider, stalkerApiServiceProvider, jellyfinProvider, preferencesRepositoryProvider, stalkerRemoteIdentityResolverProvider, stalkerPortalStateStoreProvider);
  }

  // The parameter order here fixes the order used by get() and by the TypedProviderClientFactory
  // constructor call below.
  public static TypedProviderClientFactory newInstance(XtreamApiService xtreamApiService,
      StalkerApiService stalkerApiService, JellyfinProvider jellyfinProvider,
      PreferencesRepository preferencesRepository,
      StalkerRemoteIdentityResolver stalkerRemoteIdentityResolver,
      StalkerPortalStateStore stalkerPortalStateStore) {
    return new TypedProviderClientFactory(xtreamApiService, stalkerApiService, jellyfinProvider, preferencesRepository, stalkerRemoteIdentityResolver, stalkerPortalStateStore);
  }
}
