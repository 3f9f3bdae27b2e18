/*
 * Supplies TraktHistorySync by passing the TraktHistorySyncService from its provider to
 * TraktModule.INSTANCE.sync.
 */
package com.bririro.app.di;

import com.bririro.data.trakt.TraktHistorySyncService;
import com.bririro.domain.trakt.TraktHistorySync;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class TraktModule_SyncFactory implements Factory<TraktHistorySync> {
  private final Provider<TraktHistorySyncService> serviceProvider;

  public TraktModule_SyncFactory(Provider<TraktHistorySyncService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public TraktHistorySync get() {
    // Fetches the service and calls the module anew on every request.
    return sync(serviceProvider.get());
  }

  public static TraktModule_SyncFactory create(Provider<TraktHistorySyncService> serviceProvider) {
    return new TraktModule_SyncFactory(serviceProvider);
  }

  /**
   * Rejects a null return with a NullPointerException. Callers with a service already in hand may
   * call this directly.
   */
  public static TraktHistorySync sync(TraktHistorySyncService service) {
    return Preconditions.checkNotNullFromProvides(TraktModule.INSTANCE.sync(service));
  }
}
