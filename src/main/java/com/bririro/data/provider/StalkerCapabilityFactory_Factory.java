/*
 * Builds StalkerCapabilityFactory objects for Dagger from a TypedProviderClientFactory and a
 * StalkerPlaybackCapabilityCache. Each is fetched from its provider on every get() and handed to
 * newInstance.
 */
package com.bririro.data.provider;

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
public final class StalkerCapabilityFactory_Factory implements Factory<StalkerCapabilityFactory> {
  private final Provider<TypedProviderClientFactory> clientsProvider;

  // StalkerPlaybackCapabilityCache_Factory can serve as this provider, but it returns a new cache
  // on each get(). Capability factories built that way would not share a cache unless the binding
  // supplies one shared instance.
  private final Provider<StalkerPlaybackCapabilityCache> playbackCacheProvider;

  public StalkerCapabilityFactory_Factory(Provider<TypedProviderClientFactory> clientsProvider,
      Provider<StalkerPlaybackCapabilityCache> playbackCacheProvider) {
    this.clientsProvider = clientsProvider;
    this.playbackCacheProvider = playbackCacheProvider;
  }

  @Override
  public StalkerCapabilityFactory get() {
    // The client factory is fetched before the playback cache, matching the parameter order of
    // newInstance.
    return newInstance(clientsProvider.get(), playbackCacheProvider.get());
  }

  public static StalkerCapabilityFactory_Factory create(
      Provider<TypedProviderClientFactory> clientsProvider,
      Provider<StalkerPlaybackCapabilityCache> playbackCacheProvider) {
    return new StalkerCapabilityFactory_Factory(clientsProvider, playbackCacheProvider);
  }

  public static StalkerCapabilityFactory newInstance(TypedProviderClientFactory clients,
      StalkerPlaybackCapabilityCache playbackCache) {
    return new StalkerCapabilityFactory(clients, playbackCache);
  }
}
