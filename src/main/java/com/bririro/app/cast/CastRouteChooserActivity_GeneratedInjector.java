/*
 * Declares one method that takes a CastRouteChooserActivity and returns nothing.
 */
package com.bririro.app.cast;

public interface CastRouteChooserActivity_GeneratedInjector {
  void injectCastRouteChooserActivity(CastRouteChooserActivity castRouteChooserActivity);
}
