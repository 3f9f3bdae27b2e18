/*
 * Declares the one method that injects dependencies into a HimanoonBririRoPlayerActivity.
 */
package com.bririro.app.himanoon;

public interface HimanoonBririRoPlayerActivity_GeneratedInjector {
  void injectHimanoonBririRoPlayerActivity(HimanoonBririRoPlayerActivity activity);
}
