/*
 * Adds an EPG source through the repository, deriving a timezone policy from the optional zone id,
 * then reports the outcome through the callbacks, surfacing repository errors and unexpected
 * exceptions in the UI state.
 */
package com.bririro.feature.settings.presentation

import com.bririro.domain.model.Result
import com.bririro.domain.model.XmltvTimezonePolicy
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.update

internal suspend fun SettingsEpgActions.runAddEpgSource(
    timezoneId: String?,
    name: String,
    url: String,
    onError: () -> Unit,
    onSuccess: () -> Unit
) {
    try {
    // Null, empty or whitespace-only ids become null, e.g. "  " gives null and selects
    // REQUIRE_OFFSET.
    val normalizedTimezone = timezoneId?.trim()?.takeIf { it.isNotEmpty() }
    val policy = when {
        normalizedTimezone == null -> XmltvTimezonePolicy.REQUIRE_OFFSET
        // Casing is ignored, e.g. " utc " trims to "utc" and maps to UTC; any other id uses
        // EXPLICIT_ZONE.
        normalizedTimezone.equals("UTC", ignoreCase = true) -> XmltvTimezonePolicy.UTC
        else -> XmltvTimezonePolicy.EXPLICIT_ZONE
    }
    when (val result = epgSourceRepository.addSource(name, url, policy, normalizedTimezone)) {
        is Result.Error -> {
            uiState.update { it.copy(errorMessage = result.message) }
            onError()
        }
        else -> onSuccess()
    }
    } catch (e: CancellationException) {
        // Rethrown so coroutine cancellation is not swallowed or reported as a failure by the
        // generic handler.
        throw e
    } catch (error: Exception) {
        showUnexpectedError(error, "Failed to add EPG source")
        onError()
    }
}
