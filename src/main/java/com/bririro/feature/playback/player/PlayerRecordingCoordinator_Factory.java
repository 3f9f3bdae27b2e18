/*
 * Supplies PlayerRecordingCoordinator objects, each built from a RecordingManager and a
 * ScheduleRecording resolved through providers at get() time. create() and the constructor only
 * hold the two providers.
 */
package com.bririro.feature.playback.player;

import com.bririro.domain.manager.RecordingManager;
import com.bririro.domain.usecase.ScheduleRecording;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PlayerRecordingCoordinator_Factory implements Factory<PlayerRecordingCoordinator> {
  private final Provider<RecordingManager> recordingManagerProvider;

  private final Provider<ScheduleRecording> scheduleRecordingProvider;

  public PlayerRecordingCoordinator_Factory(
      Provider<RecordingManager> recordingManagerProvider,
      Provider<ScheduleRecording> scheduleRecordingProvider) {
    this.recordingManagerProvider = recordingManagerProvider;
    this.scheduleRecordingProvider = scheduleRecordingProvider;
  }

  @Override
  public PlayerRecordingCoordinator get() {
    // The recording manager provider is resolved before the schedule provider; if the first
    // throws, the second is never called.
    return newInstance(recordingManagerProvider.get(), scheduleRecordingProvider.get());
  }

  public static PlayerRecordingCoordinator_Factory create(
      Provider<RecordingManager> recordingManagerProvider,
      Provider<ScheduleRecording> scheduleRecordingProvider) {
    return new PlayerRecordingCoordinator_Factory(recordingManagerProvider, scheduleRecordingProvider);
  }

  // Arguments are passed positionally to the constructor, so their order must match the
  // constructor's parameters.
  public static PlayerRecordingCoordinator newInstance(RecordingManager recordingManager,
      ScheduleRecording scheduleRecording) {
    return new PlayerRecordingCoordinator(recordingManager, scheduleRecording);
  }
}
