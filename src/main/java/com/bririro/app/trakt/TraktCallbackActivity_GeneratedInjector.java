/*
 * Declares the one method a Hilt component implements to inject a TraktCallbackActivity.
 */
package com.bririro.app.trakt;

public interface TraktCallbackActivity_GeneratedInjector {
  void injectTraktCallbackActivity(TraktCallbackActivity traktCallbackActivity);
}
