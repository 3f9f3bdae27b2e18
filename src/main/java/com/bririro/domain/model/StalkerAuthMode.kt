/*
 * Four authentication modes: automatic, MAC only, MAC plus credentials, credentials only.
 */
package com.bririro.domain.model

enum class StalkerAuthMode {
    AUTO,
    MAC_ONLY,
    MAC_PLUS_CREDENTIALS,
    CREDENTIALS_ONLY
}
