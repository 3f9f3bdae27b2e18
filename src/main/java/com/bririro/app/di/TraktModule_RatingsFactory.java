/*
 * Creates TraktRatings from a TraktRatingsService through TraktModule.ratings, with the result
 * checked for null.
 */
package com.bririro.app.di;

import com.bririro.data.trakt.TraktRatingsService;
import com.bririro.domain.trakt.TraktRatings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class TraktModule_RatingsFactory implements Factory<TraktRatings> {
  private final Provider<TraktRatingsService> serviceProvider;

  public TraktModule_RatingsFactory(Provider<TraktRatingsService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public TraktRatings get() {
    // The service is looked up anew each time, so nothing is cached between calls.
    return ratings(serviceProvider.get());
  }

  public static TraktModule_RatingsFactory create(Provider<TraktRatingsService> serviceProvider) {
    return new TraktModule_RatingsFactory(serviceProvider);
  }

  /**
   * Static entry point for callers that already hold a service. A null from the module throws a
   * NullPointerException.
   */
  public static TraktRatings ratings(TraktRatingsService service) {
    return Preconditions.checkNotNullFromProvides(TraktModule.INSTANCE.ratings(service));
  }
}
