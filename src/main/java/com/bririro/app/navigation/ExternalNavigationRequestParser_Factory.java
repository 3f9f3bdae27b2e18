/*
 * Creates ExternalNavigationRequestParser instances from a Context provider. get() reads the
 * context on every call and passes it to newInstance, which calls the parser's constructor.
 */
package com.bririro.app.navigation;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ExternalNavigationRequestParser_Factory implements Factory<ExternalNavigationRequestParser> {
  private final Provider<Context> contextProvider;

  public ExternalNavigationRequestParser_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ExternalNavigationRequestParser get() {
    return newInstance(contextProvider.get());
  }

  public static ExternalNavigationRequestParser_Factory create(Provider<Context> contextProvider) {
    return new ExternalNavigationRequestParser_Factory(contextProvider);
  }

  /**
   * Code that already holds a Context can call this directly, without going through a provider.
   */
  public static ExternalNavigationRequestParser newInstance(Context context) {
    return new ExternalNavigationRequestParser(context);
  }
}
