package com.bririro.domain.util

object ProviderInputSanitizer {
    private const val MAX_PROVIDER_NAME_LENGTH = 100

    /**
     * Makes text usable as a provider name in an edit field: control characters (line breaks,
     * tabs) are dropped, leading blanks removed and the result cut to 100 characters. Trailing
     * blanks stay, so text being typed is not changed under the cursor.
     */
    fun sanitizeProviderNameForEditing(value: String): String =
        value.filterNot(Char::isISOControl)
            .trimStart()
            .take(MAX_PROVIDER_NAME_LENGTH)
}
