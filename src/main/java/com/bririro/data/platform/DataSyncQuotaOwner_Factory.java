/*
 * Builds DataSyncQuotaOwner objects for Dagger from a single Context dependency, which is fetched
 * from the provider only when get() runs.
 */
package com.bririro.data.platform;

import android.content.Context;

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
public final class DataSyncQuotaOwner_Factory implements Factory<DataSyncQuotaOwner> {
  private final Provider<Context> contextProvider;

  public DataSyncQuotaOwner_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DataSyncQuotaOwner get() {
    return newInstance(contextProvider.get());
  }

  public static DataSyncQuotaOwner_Factory create(Provider<Context> contextProvider) {
    return new DataSyncQuotaOwner_Factory(contextProvider);
  }

  // A direct route that skips the provider, for callers that already hold a Context; get() also
  // ends here, so both routes construct the owner the same way.
  public static DataSyncQuotaOwner newInstance(Context context) {
    return new DataSyncQuotaOwner(context);
  }
}
