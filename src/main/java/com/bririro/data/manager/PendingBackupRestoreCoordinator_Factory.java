/*
 * Assembles a PendingBackupRestoreCoordinator from eighteen dependencies, fourteen of them DAOs
 * and one a Gson instance. The constructor only stores one provider per dependency, get() resolves
 * all eighteen and forwards them to newInstance, and newInstance calls the coordinator constructor
 * with them. The dependency order, ledger DAO first and category DAO last, is the same in the
 * fields, the constructor, create(), get() and newInstance(). A change to the coordinator's
 * constructor therefore has to be carried through every one of these lists.
 */
package com.bririro.data.manager;

import com.google.gson.Gson;
import com.bririro.data.local.dao.BackupRestoreLedgerDao;
import com.bririro.data.local.dao.CategoryDao;
import com.bririro.data.local.dao.ChannelDao;
import com.bririro.data.local.dao.ChannelEpgMappingDao;
import com.bririro.data.local.dao.ChannelPreferenceDao;
import com.bririro.data.local.dao.EpgSourceDao;
import com.bririro.data.local.dao.EpisodeDao;
import com.bririro.data.local.dao.FavoriteDao;
import com.bririro.data.local.dao.MovieDao;
import com.bririro.data.local.dao.PlaybackHistoryDao;
import com.bririro.data.local.dao.ProviderDao;
import com.bririro.data.local.dao.SearchHistoryDao;
import com.bririro.data.local.dao.SeriesDao;
import com.bririro.data.local.dao.VirtualGroupDao;
import com.bririro.data.preferences.PreferencesRepository;
import com.bririro.domain.manager.RecordingManager;
import com.bririro.domain.repository.ProviderSnapshotRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PendingBackupRestoreCoordinator_Factory implements Factory<PendingBackupRestoreCoordinator> {
  /**
   * Providers are kept unresolved here, and the factory calls none of them before get() runs.
   */
  private final Provider<BackupRestoreLedgerDao> ledgerDaoProvider;

  private final Provider<ProviderDao> providerDaoProvider;

  private final Provider<FavoriteDao> favoriteDaoProvider;

  private final Provider<VirtualGroupDao> virtualGroupDaoProvider;

  /**
   * Each field is read only in get() and is final, so the set of providers is fixed once the
   * factory exists.
   */
  private final Provider<PlaybackHistoryDao> playbackHistoryDaoProvider;

  private final Provider<ChannelDao> channelDaoProvider;

  private final Provider<MovieDao> movieDaoProvider;

  private final Provider<SeriesDao> seriesDaoProvider;

  private final Provider<EpisodeDao> episodeDaoProvider;

  private final Provider<SearchHistoryDao> searchHistoryDaoProvider;

  private final Provider<ChannelPreferenceDao> channelPreferenceDaoProvider;

  private final Provider<ChannelEpgMappingDao> channelEpgMappingDaoProvider;

  private final Provider<EpgSourceDao> epgSourceDaoProvider;

  /**
   * The non-DAO dependencies start here. categoryDao still sits last, after gsonProvider, and
   * keeps that slot in every list below.
   */
  private final Provider<PreferencesRepository> preferencesRepositoryProvider;

  private final Provider<ProviderSnapshotRepository> providerSnapshotRepositoryProvider;

  private final Provider<RecordingManager> recordingManagerProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<CategoryDao> categoryDaoProvider;

  /**
   * Parameter order must match the field list and the coordinator's constructor. The values are
   * stored without checks, so a null provider fails only when get() calls it.
   */
  public PendingBackupRestoreCoordinator_Factory(
      Provider<BackupRestoreLedgerDao> ledgerDaoProvider,
      Provider<ProviderDao> providerDaoProvider, Provider<FavoriteDao> favoriteDaoProvider,
      Provider<VirtualGroupDao> virtualGroupDaoProvider,
      Provider<PlaybackHistoryDao> playbackHistoryDaoProvider,
      Provider<ChannelDao> channelDaoProvider, Provider<MovieDao> movieDaoProvider,
      Provider<SeriesDao> seriesDaoProvider, Provider<EpisodeDao> episodeDaoProvider,
      Provider<SearchHistoryDao> searchHistoryDaoProvider,
      Provider<ChannelPreferenceDao> channelPreferenceDaoProvider,
      Provider<ChannelEpgMappingDao> channelEpgMappingDaoProvider,
      Provider<EpgSourceDao> epgSourceDaoProvider,
      Provider<PreferencesRepository> preferencesRepositoryProvider,
      Provider<ProviderSnapshotRepository> providerSnapshotRepositoryProvider,
      Provider<RecordingManager> recordingManagerProvider, Provider<Gson> gsonProvider,
      Provider<CategoryDao> categoryDaoProvider) {
    this.ledgerDaoProvider = ledgerDaoProvider;
    this.providerDaoProvider = providerDaoProvider;
    this.favoriteDaoProvider = favoriteDaoProvider;
    this.virtualGroupDaoProvider = virtualGroupDaoProvider;
    this.playbackHistoryDaoProvider = playbackHistoryDaoProvider;
    this.channelDaoProvider = channelDaoProvider;
    this.movieDaoProvider = movieDaoProvider;
    this.seriesDaoProvider = seriesDaoProvider;
    this.episodeDaoProvider = episodeDaoProvider;
    this.searchHistoryDaoProvider = searchHistoryDaoProvider;
    this.channelPreferenceDaoProvider = channelPreferenceDaoProvider;
    this.channelEpgMappingDaoProvider = channelEpgMappingDaoProvider;
    this.epgSourceDaoProvider = epgSourceDaoProvider;
    this.preferencesRepositoryProvider = preferencesRepositoryProvider;
    this.providerSnapshotRepositoryProvider = providerSnapshotRepositoryProvider;
    this.recordingManagerProvider = recordingManagerProvider;
    this.gsonProvider = gsonProvider;
    this.categoryDaoProvider = categoryDaoProvider;
  }

  /**
   * Each call resolves all eighteen providers left to right in argument order, from
   * ledgerDaoProvider to categoryDaoProvider, and constructs a new coordinator. If any provider
   * throws, the later ones are not called and no coordinator is made.
   */
  @Override
  public PendingBackupRestoreCoordinator get() {
    // Every parameter of newInstance has a distinct type, so passing these values in the wrong
    // order is rejected at compile time rather than silently swapping two DAOs.
    return newInstance(ledgerDaoProvider.get(), providerDaoProvider.get(), favoriteDaoProvider.get(), virtualGroupDaoProvider.get(), playbackHistoryDaoProvider.get(), channelDaoProvider.get(), movieDaoProvider.get(), seriesDaoProvider.get(), episodeDaoProvider.get(), searchHistoryDaoProvider.get(), channelPreferenceDaoProvider.get(), channelEpgMappingDaoProvider.get(), epgSourceDaoProvider.get(), preferencesRepositoryProvider.get(), providerSnapshotRepositoryProvider.get(), recordingManagerProvider.get(), gsonProvider.get(), categoryDaoProvider.get());
  }

  /**
   * Static entry point that wraps the eighteen providers in a new factory; it matches calling the
   * constructor and resolves nothing itself.
   */
  public static PendingBackupRestoreCoordinator_Factory create(
      Provider<BackupRestoreLedgerDao> ledgerDaoProvider,
      Provider<ProviderDao> providerDaoProvider, Provider<FavoriteDao> favoriteDaoProvider,
      Provider<VirtualGroupDao> virtualGroupDaoProvider,
      Provider<PlaybackHistoryDao> playbackHistoryDaoProvider,
      Provider<ChannelDao> channelDaoProvider, Provider<MovieDao> movieDaoProvider,
      Provider<SeriesDao> seriesDaoProvider, Provider<EpisodeDao> episodeDaoProvider,
      Provider<SearchHistoryDao> searchHistoryDaoProvider,
      Provider<ChannelPreferenceDao> channelPreferenceDaoProvider,
      Provider<ChannelEpgMappingDao> channelEpgMappingDaoProvider,
      Provider<EpgSourceDao> epgSourceDaoProvider,
      Provider<PreferencesRepository> preferencesRepositoryProvider,
      Provider<ProviderSnapshotRepository> providerSnapshotRepositoryProvider,
      Provider<RecordingManager> recordingManagerProvider, Provider<Gson> gsonProvider,
      Provider<CategoryDao> categoryDaoProvider) {
    // Arguments are passed by position in the constructor's order. All eighteen parameters are
    // Provider types with different type arguments, so a swap here is also caught by the compiler.
    return new PendingBackupRestoreCoordinator_Factory(ledgerDaoProvider, providerDaoProvider, favoriteDaoProvider, virtualGroupDaoProvider, playbackHistoryDaoProvider, channelDaoProvider, movieDaoProvider, seriesDaoProvider, episodeDaoProvider, searchHistoryDaoProvider, channelPreferenceDaoProvider, channelEpgMappingDaoProvider, epgSourceDaoProvider, preferencesRepositoryProvider, providerSnapshotRepositoryProvider, recordingManagerProvider, gsonProvider, categoryDaoProvider);
  }

  /**
   * Takes already resolved dependencies, so a coordinator can be built without any provider; the
   * order here is the one the coordinator constructor expects.
   */
  public static PendingBackupRestoreCoordinator newInstance(BackupRestoreLedgerDao ledgerDao,
      ProviderDao providerDao, FavoriteDao favoriteDao, VirtualGroupDao virtualGroupDao,
      PlaybackHistoryDao playbackHistoryDao, ChannelDao channelDao, MovieDao movieDao,
      SeriesDao seriesDao, EpisodeDao episodeDao, SearchHistoryDao searchHistoryDao,
      ChannelPreferenceDao channelPreferenceDao, ChannelEpgMappingDao channelEpgMappingDao,
      EpgSourceDao epgSourceDao, PreferencesRepository preferencesRepository,
      ProviderSnapshotRepository providerSnapshotRepository, RecordingManager recordingManager,
      Gson gson, CategoryDao categoryDao) {
    // Arguments go straight through in the same order, with no null checks in this method.
    return new PendingBackupRestoreCoordinator(ledgerDao, providerDao, favoriteDao, virtualGroupDao, playbackHistoryDao, channelDao, movieDao, seriesDao, episodeDao, searchHistoryDao, channelPreferenceDao, channelEpgMappingDao, epgSourceDao, preferencesRepository, providerSnapshotRepository, recordingManager, gson, categoryDao);
  }
}
