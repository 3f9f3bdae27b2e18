/*
 * Declares the one method a Hilt component implements to inject a BririRoTvInputService.
 */
package com.bririro.app.tvinput;

public interface BririRoTvInputService_GeneratedInjector {
  void injectBririRoTvInputService(BririRoTvInputService bririRoTvInputService);
}
