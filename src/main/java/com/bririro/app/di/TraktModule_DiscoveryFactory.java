/*
 * Turns a TraktDiscoveryService into the TraktDiscovery binding through TraktModule's discovery
 * method, with a not-null check on the result.
 */
package com.bririro.app.di;

import com.bririro.data.trakt.TraktDiscoveryService;
import com.bririro.domain.trakt.TraktDiscovery;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class TraktModule_DiscoveryFactory implements Factory<TraktDiscovery> {
  private final Provider<TraktDiscoveryService> serviceProvider;

  public TraktModule_DiscoveryFactory(Provider<TraktDiscoveryService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public TraktDiscovery get() {
    // Looks up the service each time get() runs, so the factory carries no state beyond the
    // provider.
    return discovery(serviceProvider.get());
  }

  public static TraktModule_DiscoveryFactory create(
      Provider<TraktDiscoveryService> serviceProvider) {
    return new TraktModule_DiscoveryFactory(serviceProvider);
  }

  /**
   * Throws a NullPointerException if the module returns null.
   */
  public static TraktDiscovery discovery(TraktDiscoveryService service) {
    return Preconditions.checkNotNullFromProvides(TraktModule.INSTANCE.discovery(service));
  }
}
