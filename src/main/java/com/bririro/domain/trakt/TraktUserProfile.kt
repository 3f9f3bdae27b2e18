/*
 * Trakt account profile where only username is required; other fields default to null, and vip to
 * false.
 */
package com.bririro.domain.trakt

data class TraktUserProfile(
    val username: String,
    val name: String? = null,
    val location: String? = null,
    val about: String? = null,
    val gender: String? = null,
    val age: Int? = null,
    val joinedAt: String? = null,
    val vip: Boolean = false,
)
