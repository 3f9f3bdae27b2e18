/*
 * Supplies ProgramReminderNotifier objects to Dagger by asking the stored Context provider for a
 * Context at each get() and passing it to the constructor through newInstance.
 */
package com.bririro.data.manager.reminder;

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
public final class ProgramReminderNotifier_Factory implements Factory<ProgramReminderNotifier> {
  private final Provider<Context> contextProvider;

  public ProgramReminderNotifier_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ProgramReminderNotifier get() {
    // The Context is fetched here rather than in the constructor, and a new notifier is built on
    // every call.
    return newInstance(contextProvider.get());
  }

  public static ProgramReminderNotifier_Factory create(Provider<Context> contextProvider) {
    return new ProgramReminderNotifier_Factory(contextProvider);
  }

  public static ProgramReminderNotifier newInstance(Context context) {
    return new ProgramReminderNotifier(context);
  }
}
