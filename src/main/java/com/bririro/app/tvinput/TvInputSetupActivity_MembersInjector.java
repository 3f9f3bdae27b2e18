/*
 * Sets the preferencesRepository field of a TvInputSetupActivity: injectMembers pulls a
 * PreferencesRepository from its provider on each call and hands it to
 * injectPreferencesRepository, which does the assignment.
 */
package com.bririro.app.tvinput;

import com.bririro.data.preferences.PreferencesRepository;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class TvInputSetupActivity_MembersInjector implements MembersInjector<TvInputSetupActivity> {
  private final Provider<PreferencesRepository> preferencesRepositoryProvider;

  public TvInputSetupActivity_MembersInjector(
      Provider<PreferencesRepository> preferencesRepositoryProvider) {
    this.preferencesRepositoryProvider = preferencesRepositoryProvider;
  }

  public static MembersInjector<TvInputSetupActivity> create(
      Provider<PreferencesRepository> preferencesRepositoryProvider) {
    return new TvInputSetupActivity_MembersInjector(preferencesRepositoryProvider);
  }

  @Override
  public void injectMembers(TvInputSetupActivity instance) {
    injectPreferencesRepository(instance, preferencesRepositoryProvider.get());
  }

  public static void injectPreferencesRepository(TvInputSetupActivity instance,
      PreferencesRepository preferencesRepository) {
    // This writes the field directly, which is why preferencesRepository cannot be private in the
    // activity; calling injectMembers again replaces the previous value.
    instance.preferencesRepository = preferencesRepository;
  }
}
