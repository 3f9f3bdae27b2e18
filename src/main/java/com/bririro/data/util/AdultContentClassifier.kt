package com.bririro.data.util

/**
 * Tells adult categories by their names, as providers label them ("XXX", "Adult", "18+").
 */
object AdultContentClassifier {
    private val adultWord = Regex("""(^|[^\p{L}\d])(xxx|adults?|porn\w*|18\+|\+18)($|[^\p{L}\d])""", RegexOption.IGNORE_CASE)

    fun isAdultCategoryName(name: String?): Boolean = name != null && adultWord.containsMatchIn(name)
}
