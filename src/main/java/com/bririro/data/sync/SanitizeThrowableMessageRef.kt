/*
 * Returns this SyncManager's sanitizeThrowableMessage as a function from a nullable Throwable to a
 * String.
 */
package com.bririro.data.sync

private fun SyncManager.sanitizeThrowableMessageRef(): (Throwable?) -> String =
    ::sanitizeThrowableMessage
