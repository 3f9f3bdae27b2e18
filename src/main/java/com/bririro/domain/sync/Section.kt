/*
 * Names the three sections that sync progress is reported for.
 */
package com.bririro.domain.sync

enum class Section { LIVE, VOD, SERIES }
