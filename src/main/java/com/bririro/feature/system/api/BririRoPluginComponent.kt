/*
 * Identifies a plugin service by its package and service class names.
 */
package com.bririro.feature.system.api

data class BririRoPluginComponent(
    val packageName: String,
    val serviceClassName: String,
)
