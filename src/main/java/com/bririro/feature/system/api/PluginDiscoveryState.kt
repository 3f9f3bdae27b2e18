/*
 * Lists the states plugin discovery can report, from LOADING through ERROR.
 */
package com.bririro.feature.system.api

enum class PluginDiscoveryState {
    LOADING,
    READY,
    PARTIAL,
    TIMED_OUT,
    ERROR,
}
