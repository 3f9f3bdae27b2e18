/*
 * Declares synchronous read and write of the whole stored session as a single object.
 */
package com.bririro.data.trakt

interface TraktTokenStore {
    fun read(): TraktStoredSession
    fun write(session: TraktStoredSession)
}
