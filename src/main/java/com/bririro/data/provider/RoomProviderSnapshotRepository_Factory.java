/*
 * Supplies RoomProviderSnapshotRepository objects to Dagger from five dependencies: the provider
 * DAO, the snapshot DAO, the Stalker portal state DAO, a ProviderConfigurationCodec and Gson. The
 * constructor and create() only keep the providers. get() calls each provider in that order and
 * passes the results to newInstance, which runs the repository constructor, so every get() builds
 * a new repository.
 */
package com.bririro.data.provider;

import com.google.gson.Gson;
import com.bririro.data.local.dao.ProviderDao;
import com.bririro.data.local.dao.ProviderSnapshotDao;
import com.bririro.data.local.dao.StalkerPortalStateDao;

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
public final class RoomProviderSnapshotRepository_Factory implements Factory<RoomProviderSnapshotRepository> {
  private final Provider<ProviderDao> providerDaoProvider;

  private final Provider<ProviderSnapshotDao> snapshotDaoProvider;

  private final Provider<StalkerPortalStateDao> stalkerPortalStateDaoProvider;

  // Because a Dagger Factory is also a Provider, ProviderConfigurationCodec_Factory can be passed
  // here; each repository built would then receive its own newly made codec.
  private final Provider<ProviderConfigurationCodec> codecProvider;

  // This Gson provider is separate from the codec's own, so the repository and its codec hold two
  // different Gson objects unless both providers return the same one.
  private final Provider<Gson> gsonProvider;

  public RoomProviderSnapshotRepository_Factory(Provider<ProviderDao> providerDaoProvider,
      Provider<ProviderSnapshotDao> snapshotDaoProvider,
      Provider<StalkerPortalStateDao> stalkerPortalStateDaoProvider,
      Provider<ProviderConfigurationCodec> codecProvider, Provider<Gson> gsonProvider) {
    this.providerDaoProvider = providerDaoProvider;
    this.snapshotDaoProvider = snapshotDaoProvider;
    this.stalkerPortalStateDaoProvider = stalkerPortalStateDaoProvider;
    this.codecProvider = codecProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public RoomProviderSnapshotRepository get() {
    return newInstance(providerDaoProvider.get(), snapshotDaoProvider.get(), stalkerPortalStateDaoProvider.get(), codecProvider.get(), gsonProvider.get());
  }

  public static RoomProviderSnapshotRepository_Factory create(
      Provider<ProviderDao> providerDaoProvider,
      Provider<ProviderSnapshotDao> snapshotDaoProvider,
      Provider<StalkerPortalStateDao> stalkerPortalStateDaoProvider,
      Provider<ProviderConfigurationCodec> codecProvider, Provider<Gson> gsonProvider) {
    return new RoomProviderSnapshotRepository_Factory(providerDaoProvider, snapshotDaoProvider, stalkerPortalStateDaoProvider, codecProvider, gsonProvider);
  }

  // Accepts the five dependencies already built, in the same order in which get() fetches them.
  public static RoomProviderSnapshotRepository newInstance(ProviderDao providerDao,
      ProviderSnapshotDao snapshotDao, StalkerPortalStateDao stalkerPortalStateDao,
      ProviderConfigurationCodec codec, Gson gson) {
    return new RoomProviderSnapshotRepository(providerDao, snapshotDao, stalkerPortalStateDao, codec, gson);
  }
}
