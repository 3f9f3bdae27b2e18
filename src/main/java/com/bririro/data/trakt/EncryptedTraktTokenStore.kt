/*
 * Keeps the Trakt session by turning it into JSON with Gson, passing that through CredentialCrypto
 * and saving it under one key in the private preferences file trakt_session. read runs those steps
 * in reverse.
 */
package com.bririro.data.trakt

import android.content.Context
import com.bririro.data.security.CredentialCrypto
import com.google.gson.Gson

/**
 * Keeps the Trakt session as one encrypted JSON value in the app's private preferences.
 */
class EncryptedTraktTokenStore(
    context: Context,
    private val crypto: CredentialCrypto
) : TraktTokenStore {
    private val preferences = context.getSharedPreferences("trakt_session", Context.MODE_PRIVATE)
    private val gson = Gson()

    /**
     * With nothing stored under the key, a default-constructed session is returned.
     */
    override fun read(): TraktStoredSession =
        preferences.getString(KEY, null)
            ?.let { gson.fromJson(crypto.decryptIfNeeded(it), TraktStoredSession::class.java) }
            ?: TraktStoredSession()

    override fun write(session: TraktStoredSession) {
        // commit writes synchronously before returning, so a read made right after sees the new
        // session.
        preferences.edit().putString(KEY, crypto.encryptIfNeeded(gson.toJson(session))).commit()
    }

    private companion object {
        const val KEY = "session"
    }
}
