/*
 * Builds PlayerViewModel objects for Dagger from twenty-two dependencies: the application Context
 * and twenty-one player coordinators and resolvers. The static create method wraps the providers
 * in a factory, and the constructor only stores them. The work happens later in get, which pulls
 * one value from every provider and passes them in a fixed positional order to newInstance, which
 * calls the PlayerViewModel constructor in that same order. The constructor, create and
 * newInstance parameter lists, and the argument lists in get and newInstance, must all match the
 * PlayerViewModel constructor, so adding or removing a dependency means editing each of them.
 */
package com.bririro.feature.playback.player;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Implements Factory, so the graph can use it as a source of PlayerViewModel. Its only state is
 * the final provider references set once in the constructor, and it never keeps a view model it
 * has built.
 */
public final class PlayerViewModel_Factory implements Factory<PlayerViewModel> {
  /**
   * Supplies the application Context, which is the first constructor argument. Like every other
   * provider here, it is read once per call to get.
   */
  private final Provider<Context> appContextProvider;

  private final Provider<PlayerEngineCoordinator> playerEngineCoordinatorProvider;

  private final Provider<PlayerPreparationCoordinator> playerPreparationCoordinatorProvider;

  private final Provider<PlayerTimeshiftCoordinator> playerTimeshiftCoordinatorProvider;

  /**
   * Holds the PlayerEpgCoordinator source under a name without the player prefix. The create and
   * newInstance parameters use the same shorter name, so searching by type finds it more reliably
   * than searching by the usual naming pattern.
   */
  private final Provider<PlayerEpgCoordinator> epgCoordinatorProvider;

  private final Provider<PlayerGuideTimelineCoordinator> guideTimelineCoordinatorProvider;

  private final Provider<PlayerChannelCoordinator> playerChannelCoordinatorProvider;

  private final Provider<PlayerPlaylistCoordinator> playerPlaylistCoordinatorProvider;

  /**
   * Holds the PlayerHistoryCoordinator source under a playback-prefixed name; it is passed ninth,
   * between the playlist and provider coordinators.
   */
  private final Provider<PlayerHistoryCoordinator> playbackHistoryCoordinatorProvider;

  private final Provider<PlayerProviderCoordinator> playerProviderCoordinatorProvider;

  private final Provider<PlayerPreferencesCoordinator> playerPreferencesCoordinatorProvider;

  private final Provider<PlayerPreviewCoordinator> playerPreviewCoordinatorProvider;

  private final Provider<PlayerThumbnailCoordinator> playerThumbnailCoordinatorProvider;

  private final Provider<PlayerRecordingCoordinator> playerRecordingCoordinatorProvider;

  private final Provider<PlayerCastCoordinator> playerCastCoordinatorProvider;

  private final Provider<PlayerTranslationCoordinator> playerTranslationCoordinatorProvider;

  private final Provider<PlayerContentResolver> playerContentResolverProvider;

  private final Provider<PlayerPreloadWindowCoordinator> playerPreloadWindowCoordinatorProvider;

  private final Provider<PlayerPlaybackContextCoordinator> playerPlaybackContextCoordinatorProvider;

  private final Provider<PlayerRecoveryCoordinator> playerRecoveryCoordinatorProvider;

  private final Provider<PlayerRecoveryExecutionCoordinator> playerRecoveryExecutionCoordinatorProvider;

  /**
   * Last dependency, and last in every argument list below. A dependency appended after it must be
   * appended in the same place in the constructor, get, create and newInstance.
   */
  private final Provider<PlayerTraktCoordinator> playerTraktCoordinatorProvider;

  /**
   * Stores each provider without calling it, so creating the factory builds no coordinator, and
   * any failure inside a provider surfaces only when get runs.
   */
  public PlayerViewModel_Factory(Provider<Context> appContextProvider,
      Provider<PlayerEngineCoordinator> playerEngineCoordinatorProvider,
      Provider<PlayerPreparationCoordinator> playerPreparationCoordinatorProvider,
      Provider<PlayerTimeshiftCoordinator> playerTimeshiftCoordinatorProvider,
      Provider<PlayerEpgCoordinator> epgCoordinatorProvider,
      Provider<PlayerGuideTimelineCoordinator> guideTimelineCoordinatorProvider,
      Provider<PlayerChannelCoordinator> playerChannelCoordinatorProvider,
      Provider<PlayerPlaylistCoordinator> playerPlaylistCoordinatorProvider,
      Provider<PlayerHistoryCoordinator> playbackHistoryCoordinatorProvider,
      Provider<PlayerProviderCoordinator> playerProviderCoordinatorProvider,
      Provider<PlayerPreferencesCoordinator> playerPreferencesCoordinatorProvider,
      Provider<PlayerPreviewCoordinator> playerPreviewCoordinatorProvider,
      Provider<PlayerThumbnailCoordinator> playerThumbnailCoordinatorProvider,
      Provider<PlayerRecordingCoordinator> playerRecordingCoordinatorProvider,
      Provider<PlayerCastCoordinator> playerCastCoordinatorProvider,
      Provider<PlayerTranslationCoordinator> playerTranslationCoordinatorProvider,
      Provider<PlayerContentResolver> playerContentResolverProvider,
      Provider<PlayerPreloadWindowCoordinator> playerPreloadWindowCoordinatorProvider,
      Provider<PlayerPlaybackContextCoordinator> playerPlaybackContextCoordinatorProvider,
      Provider<PlayerRecoveryCoordinator> playerRecoveryCoordinatorProvider,
      Provider<PlayerRecoveryExecutionCoordinator> playerRecoveryExecutionCoordinatorProvider,
      Provider<PlayerTraktCoordinator> playerTraktCoordinatorProvider) {
    this.appContextProvider = appContextProvider;
    this.playerEngineCoordinatorProvider = playerEngineCoordinatorProvider;
    this.playerPreparationCoordinatorProvider = playerPreparationCoordinatorProvider;
    this.playerTimeshiftCoordinatorProvider = playerTimeshiftCoordinatorProvider;
    this.epgCoordinatorProvider = epgCoordinatorProvider;
    this.guideTimelineCoordinatorProvider = guideTimelineCoordinatorProvider;
    this.playerChannelCoordinatorProvider = playerChannelCoordinatorProvider;
    this.playerPlaylistCoordinatorProvider = playerPlaylistCoordinatorProvider;
    this.playbackHistoryCoordinatorProvider = playbackHistoryCoordinatorProvider;
    this.playerProviderCoordinatorProvider = playerProviderCoordinatorProvider;
    this.playerPreferencesCoordinatorProvider = playerPreferencesCoordinatorProvider;
    this.playerPreviewCoordinatorProvider = playerPreviewCoordinatorProvider;
    this.playerThumbnailCoordinatorProvider = playerThumbnailCoordinatorProvider;
    this.playerRecordingCoordinatorProvider = playerRecordingCoordinatorProvider;
    this.playerCastCoordinatorProvider = playerCastCoordinatorProvider;
    this.playerTranslationCoordinatorProvider = playerTranslationCoordinatorProvider;
    this.playerContentResolverProvider = playerContentResolverProvider;
    this.playerPreloadWindowCoordinatorProvider = playerPreloadWindowCoordinatorProvider;
    this.playerPlaybackContextCoordinatorProvider = playerPlaybackContextCoordinatorProvider;
    this.playerRecoveryCoordinatorProvider = playerRecoveryCoordinatorProvider;
    this.playerRecoveryExecutionCoordinatorProvider = playerRecoveryExecutionCoordinatorProvider;
    this.playerTraktCoordinatorProvider = playerTraktCoordinatorProvider;
  }

  /**
   * Produces a new PlayerViewModel on every call by invoking all twenty-two providers, left to
   * right in field order, and then delegating to newInstance. Two view models share a coordinator
   * only if its provider returns the same object, because nothing here reuses an earlier result.
   * If one provider throws, the providers after it are not called and no view model is built.
   */
  @Override
  public PlayerViewModel get() {
    return newInstance(appContextProvider.get(), playerEngineCoordinatorProvider.get(), playerPreparationCoordinatorProvider.get(), playerTimeshiftCoordinatorProvider.get(), epgCoordinatorProvider.get(), guideTimelineCoordinatorProvider.get(), playerChannelCoordinatorProvider.get(), playerPlaylistCoordinatorProvider.get(), playbackHistoryCoordinatorProvider.get(), playerProviderCoordinatorProvider.get(), playerPreferencesCoordinatorProvider.get(), playerPreviewCoordinatorProvider.get(), playerThumbnailCoordinatorProvider.get(), playerRecordingCoordinatorProvider.get(), playerCastCoordinatorProvider.get(), playerTranslationCoordinatorProvider.get(), playerContentResolverProvider.get(), playerPreloadWindowCoordinatorProvider.get(), playerPlaybackContextCoordinatorProvider.get(), playerRecoveryCoordinatorProvider.get(), playerRecoveryExecutionCoordinatorProvider.get(), playerTraktCoordinatorProvider.get());
  }

  /**
   * Static entry point for obtaining the factory. It forwards the twenty-two providers to the
   * constructor in the same order without any checks, so a null provider is accepted here and only
   * fails with a NullPointerException when get calls it.
   */
  public static PlayerViewModel_Factory create(Provider<Context> appContextProvider,
      Provider<PlayerEngineCoordinator> playerEngineCoordinatorProvider,
      Provider<PlayerPreparationCoordinator> playerPreparationCoordinatorProvider,
      Provider<PlayerTimeshiftCoordinator> playerTimeshiftCoordinatorProvider,
      Provider<PlayerEpgCoordinator> epgCoordinatorProvider,
      Provider<PlayerGuideTimelineCoordinator> guideTimelineCoordinatorProvider,
      Provider<PlayerChannelCoordinator> playerChannelCoordinatorProvider,
      Provider<PlayerPlaylistCoordinator> playerPlaylistCoordinatorProvider,
      Provider<PlayerHistoryCoordinator> playbackHistoryCoordinatorProvider,
      Provider<PlayerProviderCoordinator> playerProviderCoordinatorProvider,
      Provider<PlayerPreferencesCoordinator> playerPreferencesCoordinatorProvider,
      Provider<PlayerPreviewCoordinator> playerPreviewCoordinatorProvider,
      Provider<PlayerThumbnailCoordinator> playerThumbnailCoordinatorProvider,
      Provider<PlayerRecordingCoordinator> playerRecordingCoordinatorProvider,
      Provider<PlayerCastCoordinator> playerCastCoordinatorProvider,
      Provider<PlayerTranslationCoordinator> playerTranslationCoordinatorProvider,
      Provider<PlayerContentResolver> playerContentResolverProvider,
      Provider<PlayerPreloadWindowCoordinator> playerPreloadWindowCoordinatorProvider,
      Provider<PlayerPlaybackContextCoordinator> playerPlaybackContextCoordinatorProvider,
      Provider<PlayerRecoveryCoordinator> playerRecoveryCoordinatorProvider,
      Provider<PlayerRecoveryExecutionCoordinator> playerRecoveryExecutionCoordinatorProvider,
      Provider<PlayerTraktCoordinator> playerTraktCoordinatorProvider) {
    // Returns a fresh factory on each call, so two calls with the same providers give two separate
    // factories that share those providers.
    return new PlayerViewModel_Factory(appContextProvider, playerEngineCoordinatorProvider, playerPreparationCoordinatorProvider, playerTimeshiftCoordinatorProvider, epgCoordinatorProvider, guideTimelineCoordinatorProvider, playerChannelCoordinatorProvider, playerPlaylistCoordinatorProvider, playbackHistoryCoordinatorProvider, playerProviderCoordinatorProvider, playerPreferencesCoordinatorProvider, playerPreviewCoordinatorProvider, playerThumbnailCoordinatorProvider, playerRecordingCoordinatorProvider, playerCastCoordinatorProvider, playerTranslationCoordinatorProvider, playerContentResolverProvider, playerPreloadWindowCoordinatorProvider, playerPlaybackContextCoordinatorProvider, playerRecoveryCoordinatorProvider, playerRecoveryExecutionCoordinatorProvider, playerTraktCoordinatorProvider);
  }

  /**
   * Builds the view model from values that are already resolved, with no providers involved, so
   * code that already holds the dependencies can construct it directly. It is also the only path
   * from get to the PlayerViewModel constructor, so a change to that constructor's signature must
   * be mirrored here.
   */
  public static PlayerViewModel newInstance(Context appContext,
      PlayerEngineCoordinator playerEngineCoordinator,
      PlayerPreparationCoordinator playerPreparationCoordinator,
      PlayerTimeshiftCoordinator playerTimeshiftCoordinator, PlayerEpgCoordinator epgCoordinator,
      PlayerGuideTimelineCoordinator guideTimelineCoordinator,
      PlayerChannelCoordinator playerChannelCoordinator,
      PlayerPlaylistCoordinator playerPlaylistCoordinator,
      PlayerHistoryCoordinator playbackHistoryCoordinator,
      PlayerProviderCoordinator playerProviderCoordinator,
      PlayerPreferencesCoordinator playerPreferencesCoordinator,
      PlayerPreviewCoordinator playerPreviewCoordinator,
      PlayerThumbnailCoordinator playerThumbnailCoordinator,
      PlayerRecordingCoordinator playerRecordingCoordinator,
      PlayerCastCoordinator playerCastCoordinator,
      PlayerTranslationCoordinator playerTranslationCoordinator,
      PlayerContentResolver playerContentResolver,
      PlayerPreloadWindowCoordinator playerPreloadWindowCoordinator,
      PlayerPlaybackContextCoordinator playerPlaybackContextCoordinator,
      PlayerRecoveryCoordinator playerRecoveryCoordinator,
      PlayerRecoveryExecutionCoordinator playerRecoveryExecutionCoordinator,
      PlayerTraktCoordinator playerTraktCoordinator) {
    // Hands each argument to the constructor as the same reference it received, in parameter
    // order, without copying or validating it.
    return new PlayerViewModel(appContext, playerEngineCoordinator, playerPreparationCoordinator, playerTimeshiftCoordinator, epgCoordinator, guideTimelineCoordinator, playerChannelCoordinator, playerPlaylistCoordinator, playbackHistoryCoordinator, playerProviderCoordinator, playerPreferencesCoordinator, playerPreviewCoordinator, playerThumbnailCoordinator, playerRecordingCoordinator, playerCastCoordinator, playerTranslationCoordinator, playerContentResolver, playerPreloadWindowCoordinator, playerPlaybackContextCoordinator, playerRecoveryCoordinator, playerRecoveryExecutionCoordinator, playerTraktCoordinator);
  }
}
