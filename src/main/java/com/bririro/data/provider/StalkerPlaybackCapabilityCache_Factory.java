/*
 * Creates StalkerPlaybackCapabilityCache objects for Dagger, each built around the
 * TypedProviderClientFactory that the stored provider yields when get() is called.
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
public final class StalkerPlaybackCapabilityCache_Factory implements Factory<StalkerPlaybackCapabilityCache> {
  private final Provider<TypedProviderClientFactory> clientsProvider;

  public StalkerPlaybackCapabilityCache_Factory(
      Provider<TypedProviderClientFactory> clientsProvider) {
    this.clientsProvider = clientsProvider;
  }

  @Override
  public StalkerPlaybackCapabilityCache get() {
    // This factory keeps no cache object and constructs a new one on every call, so reusing one
    // cache needs a scoped binding or a caller that keeps the result.
    return newInstance(clientsProvider.get());
  }

  public static StalkerPlaybackCapabilityCache_Factory create(
      Provider<TypedProviderClientFactory> clientsProvider) {
    return new StalkerPlaybackCapabilityCache_Factory(clientsProvider);
  }

  public static StalkerPlaybackCapabilityCache newInstance(TypedProviderClientFactory clients) {
    return new StalkerPlaybackCapabilityCache(clients);
  }
}
