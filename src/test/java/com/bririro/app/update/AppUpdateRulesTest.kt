/*
 * Pins two pure rules: version strings compare by their numeric parts only, and the recommended
 * maximum video height steps down as the measured speed falls.
 */
package com.bririro.app.update

import com.bririro.feature.settings.presentation.InternetSpeedTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AppUpdateRulesTest {
    @Test
    fun versionsCompareByNumberPartsIgnoringPrefixAndSuffix() {
        // 10 beats 9 as a number, so 1.10.0 ranks above 1.9.3 where a text comparison would not.
        // The next lines show that a leading v, a missing trailing zero part and a -beta suffix
        // all leave the result at equal.
        assertTrue(GitHubReleaseChecker.compareVersions("1.10.0", "1.9.3") > 0)
        assertEquals(0, GitHubReleaseChecker.compareVersions("v1.2", "1.2.0"))
        assertEquals(0, GitHubReleaseChecker.compareVersions("1.2.0-beta", "1.2.0"))
        assertTrue(GitHubReleaseChecker.compareVersions("1.0.1", "1.0.2") < 0)
    }

    @Test
    fun speedRecommendationStepsDownWithTheMeasuredSpeed() {
        // 5.0 still maps to 720 while 4.9 drops to 480, so the 720 step begins at 5.0 inclusive.
        assertEquals(listOf(2160, 1080, 720, 480), listOf(40.0, 12.0, 5.0, 4.9).map(InternetSpeedTestRunner::recommendedMaxHeight))
    }
}
