/*
 * True only when the value is a StalkerApiError.ReadinessInconclusive; null gives false.
 */
package com.bririro.data.repository

import com.bririro.data.remote.stalker.StalkerApiError

internal val isReadinessInconclusive: (Any?) -> Boolean = { it is StalkerApiError.ReadinessInconclusive }
