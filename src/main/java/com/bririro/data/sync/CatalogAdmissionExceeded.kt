/*
 * Declares an IllegalStateException subclass that carries only a caller-supplied message.
 */
package com.bririro.data.sync

class CatalogAdmissionExceeded(
    message: String
) : IllegalStateException(message)
