/*
 * Supplies ProviderCapabilityResolver objects to Dagger from a ProviderSnapshotRepository and a
 * ProviderCapabilityRegistry. get() resolves the snapshot repository first and the registry
 * second. It then passes both to newInstance, which runs the resolver constructor, so each call
 * yields a new resolver.
 */
package com.bririro.data.provider;

import com.bririro.domain.provider.ProviderCapabilityRegistry;
import com.bririro.domain.repository.ProviderSnapshotRepository;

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
public final class ProviderCapabilityResolver_Factory implements Factory<ProviderCapabilityResolver> {
  // Neither provider is called in the constructor, so both dependencies are requested from their
  // providers again on every get().
  private final Provider<ProviderSnapshotRepository> snapshotsProvider;

  private final Provider<ProviderCapabilityRegistry> registryProvider;

  public ProviderCapabilityResolver_Factory(
      Provider<ProviderSnapshotRepository> snapshotsProvider,
      Provider<ProviderCapabilityRegistry> registryProvider) {
    this.snapshotsProvider = snapshotsProvider;
    this.registryProvider = registryProvider;
  }

  @Override
  public ProviderCapabilityResolver get() {
    return newInstance(snapshotsProvider.get(), registryProvider.get());
  }

  public static ProviderCapabilityResolver_Factory create(
      Provider<ProviderSnapshotRepository> snapshotsProvider,
      Provider<ProviderCapabilityRegistry> registryProvider) {
    return new ProviderCapabilityResolver_Factory(snapshotsProvider, registryProvider);
  }

  // Takes ready-made dependencies, so callers can build a resolver without wrapping them in
  // providers.
  public static ProviderCapabilityResolver newInstance(ProviderSnapshotRepository snapshots,
      ProviderCapabilityRegistry registry) {
    return new ProviderCapabilityResolver(snapshots, registry);
  }
}
