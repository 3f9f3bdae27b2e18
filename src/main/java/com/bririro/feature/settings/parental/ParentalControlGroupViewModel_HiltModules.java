/*
 * Registers ParentalControlGroupViewModel with Dagger. BindsModule adds the view model to a
 * class-keyed ViewModel map, and KeyModule adds a constant true entry under the same
 * ParentalControlGroupViewModel key.
 */
package com.bririro.feature.settings.parental;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ParentalControlGroupViewModel_HiltModules {
  private ParentalControlGroupViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ParentalControlGroupViewModel.class)
    public abstract ViewModel binds(ParentalControlGroupViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ParentalControlGroupViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
