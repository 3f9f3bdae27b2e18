/*
 * Unit-checks two pure rules used by search: SearchViewModel.rankByName orders names by how well
 * they match a query, and SearchUiState.isLocked decides which results ask for the PIN.
 */
package com.bririro.feature.catalog.presentation.search

import com.bririro.domain.model.Channel
import com.bririro.domain.model.Movie
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SearchRulesTest {
    @Test
    fun wholeNamesRankBeforePrefixesWordsAndTheRest() {
        val names = listOf("Sports Extra", "Best of News", "news 24", "News", "Newsroom", "Channel News", "Arenews")

        // The query's surrounding spaces still let "News" match as a whole name, and a name that
        // does not match at all is kept and placed last rather than dropped.
        val ranked = SearchViewModel.rankByName(names, " News ") { it }

        // The tiers run from exact name, to prefix ignoring case, to whole word, to substring, to
        // no match; within each tier the expected order here follows the input.
        assertEquals(listOf("News", "news 24", "Newsroom", "Best of News", "Channel News", "Arenews", "Sports Extra"), ranked)
    }

    @Test
    fun protectedItemsAskForThePinUntilTheirCategoryIsUnlocked() {
        val adult = Channel(id = 1, categoryId = 9, isAdult = true)
        val protectedMovie = Movie(id = 2, categoryId = 4, isUserProtected = true)
        val plain = Channel(id = 3, categoryId = 9)

        val parentalOff = SearchUiState(parentalControlLevel = 0)
        val parentalOn = SearchUiState(parentalControlLevel = 1)
        // Unlocking category 9 covers the adult channel there but not the protected movie in
        // category 4.
        val unlocked = parentalOn.copy(unlockedCategoryIds = setOf(9L))

        assertFalse(parentalOff.isLocked(adult))
        assertTrue(parentalOn.isLocked(adult))
        assertTrue(parentalOn.isLocked(protectedMovie))
        assertFalse(parentalOn.isLocked(plain))
        assertFalse(unlocked.isLocked(adult))
        assertTrue(unlocked.isLocked(protectedMovie))
    }
}
