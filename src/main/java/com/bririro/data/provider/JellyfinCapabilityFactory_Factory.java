/*
 * Supplies JellyfinCapabilityFactory objects to Dagger, each built around the
 * TypedProviderClientFactory that the stored provider returns when get() is called.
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
public final class JellyfinCapabilityFactory_Factory implements Factory<JellyfinCapabilityFactory> {
  // Any Provider of the client factory fits here, including TypedProviderClientFactory_Factory,
  // because a Dagger Factory is itself a Provider; that factory would then build a new client
  // factory for each get().
  private final Provider<TypedProviderClientFactory> clientsProvider;

  public JellyfinCapabilityFactory_Factory(Provider<TypedProviderClientFactory> clientsProvider) {
    this.clientsProvider = clientsProvider;
  }

  @Override
  public JellyfinCapabilityFactory get() {
    return newInstance(clientsProvider.get());
  }

  public static JellyfinCapabilityFactory_Factory create(
      Provider<TypedProviderClientFactory> clientsProvider) {
    return new JellyfinCapabilityFactory_Factory(clientsProvider);
  }

  public static JellyfinCapabilityFactory newInstance(TypedProviderClientFactory clients) {
    return new JellyfinCapabilityFactory(clients);
  }
}
