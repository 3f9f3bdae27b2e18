/*
 * Builds XtreamCapabilityFactory objects for Dagger, each wrapping the TypedProviderClientFactory
 * that the stored provider returns when get() is called.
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
public final class XtreamCapabilityFactory_Factory implements Factory<XtreamCapabilityFactory> {
  // If TypedProviderClientFactory_Factory is bound here, each Xtream capability factory gets its
  // own newly built client factory rather than a shared one.
  private final Provider<TypedProviderClientFactory> clientsProvider;

  public XtreamCapabilityFactory_Factory(Provider<TypedProviderClientFactory> clientsProvider) {
    this.clientsProvider = clientsProvider;
  }

  @Override
  public XtreamCapabilityFactory get() {
    return newInstance(clientsProvider.get());
  }

  public static XtreamCapabilityFactory_Factory create(
      Provider<TypedProviderClientFactory> clientsProvider) {
    // Keeps the provider without calling it, like the constructor.
    return new XtreamCapabilityFactory_Factory(clientsProvider);
  }

  public static XtreamCapabilityFactory newInstance(TypedProviderClientFactory clients) {
    return new XtreamCapabilityFactory(clients);
  }
}
