/*
 * Declares the one method a Hilt component implements to inject a TvInputSetupActivity.
 */
package com.bririro.app.tvinput;

public interface TvInputSetupActivity_GeneratedInjector {
  void injectTvInputSetupActivity(TvInputSetupActivity tvInputSetupActivity);
}
