/*
 * Builds the category controls rows for one provider by combining, for each controlled type, its
 * categories with its hidden ids from preferences, and then laying an in-memory map of pending
 * lock changes over them. providerId drives this through flatMapLatest, so loading another
 * provider drops the old flows, and load clears pending edits before switching. Lock toggles
 * change only that map until saveProtectionChanges writes it to the DAO. Hide toggles read, change
 * and write the preference set under a mutex. The PIN calls go straight to preferences.
 */
package com.bririro.feature.settings.parental

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bririro.data.local.dao.CategoryDao
import com.bririro.data.preferences.PreferencesRepository
import com.bririro.domain.model.Category
import com.bririro.domain.model.ContentType
import com.bririro.domain.repository.CategoryRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** PROTECTION toggles the PIN lock of categories, VISIBILITY hides them from the browse screens. */
enum class CategoryControlsMode { PROTECTION, VISIBILITY }

/** What the PIN entered next is for before the protection changes are saved. */
enum class CategoryPinAction { SET_NEW, VERIFY_EXISTING }

/** One category of the provider with its protection as pending and its visibility. */
data class CategoryControlItem(
    val category: Category,
    val isProtected: Boolean,
    val isHidden: Boolean,
    val isChanged: Boolean
)

/**
 * The provider's live, movie and series categories with their parental lock and visibility.
 * Protection changes wait until saved (behind the PIN); visibility is written at once.
 */
@OptIn(ExperimentalCoroutinesApi::class)
@HiltViewModel
class ParentalControlGroupViewModel @Inject constructor(
    private val categoryRepository: CategoryRepository,
    private val categoryDao: CategoryDao,
    private val preferencesRepository: PreferencesRepository
) : ViewModel() {
    /**
     * Null until load is called, and while it is null items stays an empty list.
     */
    private val providerId = MutableStateFlow<Long?>(null)
    /**
     * Keyed by (type, id) with the wanted lock as the value; a category with no entry keeps its
     * stored lock.
     */
    private val pendingProtection = MutableStateFlow<Map<Pair<ContentType, Long>, Boolean>>(emptyMap())
    /**
     * Serialises the read-change-write of hidden sets, so two quick toggles can't both read the
     * same old set and lose one change.
     */
    private val hiddenMutex = Mutex()

    /**
     * Eager sharing starts at false until preferences emit.
     */
    val hasPin: StateFlow<Boolean> = preferencesRepository.hasParentalPin
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    val items: StateFlow<List<CategoryControlItem>> = providerId.flatMapLatest { id ->
        if (id == null) return@flatMapLatest flowOf(emptyList<CategoryControlItem>())
        // One flow per controlled type, with virtual categories dropped and each remaining
        // category paired with whether its id is in that type's hidden set.
        val perType = CONTROLLED_TYPES.map { type ->
            combine(
                categoryRepository.getCategories(id, type),
                preferencesRepository.getHiddenCategoryIds(id, type)
            ) { categories, hidden -> categories.filterNot { it.isVirtual }.map { it to (it.id in hidden) } }
        }
        // Rows are concatenated in CONTROLLED_TYPES order (live, then movies, then series) and
        // rebuilt whenever any type's categories, any hidden set or the pending map changes.
        combine(combine(perType) { lists -> lists.flatMap { it } }, pendingProtection) { rows, pending ->
            rows.map { (category, hidden) ->
                val change = pending[category.type to category.id]
                // Example: stored unlocked with pending true gives isProtected true and isChanged
                // true; toggling again stores pending false, giving isProtected false and
                // isChanged false although the entry stays in the map.
                CategoryControlItem(
                    category = category,
                    isProtected = change ?: category.isUserProtected,
                    isHidden = hidden,
                    isChanged = change != null && change != category.isUserProtected
                )
            }
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    fun load(id: Long) {
        // The same id returns early, so a repeated load keeps pending edits.
        if (providerId.value == id) return
        // Cleared before the id changes, so the new provider's rows never pick up the old
        // provider's edits.
        pendingProtection.value = emptyMap()
        providerId.value = id
    }

    fun toggleCategoryProtection(category: Category) {
        val key = category.type to category.id
        // Flips the pending value if there is one, else the stored one; e.g. stored false with no
        // entry becomes true.
        val current = pendingProtection.value[key] ?: category.isUserProtected
        pendingProtection.value = pendingProtection.value + (key to !current)
    }

    fun toggleCategoryHidden(item: CategoryControlItem) {
        // Ignored until a provider is loaded.
        val id = providerId.value ?: return
        viewModelScope.launch {
            hiddenMutex.withLock {
                val type = item.category.type
                // Reads the stored set inside the lock rather than trusting item.isHidden, so the
                // toggle acts on the latest written state.
                val hidden = preferencesRepository.getHiddenCategoryIds(id, type).first()
                val updated = if (item.category.id in hidden) hidden - item.category.id else hidden + item.category.id
                preferencesRepository.setHiddenCategoryIds(id, type, updated)
            }
        }
    }

    fun resetProtectionChanges() {
        pendingProtection.value = emptyMap()
    }

    /**
     * Called through handlePinAction when a new PIN is set.
     */
    suspend fun setParentalPin(pin: String) = preferencesRepository.setParentalPin(pin)

    suspend fun verifyPin(pin: String): Boolean = preferencesRepository.verifyParentalPin(pin)

    /**
     * Writes every pending entry, even those equal to the stored lock, passing the type's enum
     * name as a string; the map is cleared only after all writes return, so a throwing write
     * leaves it in place.
     */
    suspend fun saveProtectionChanges() {
        val id = providerId.value ?: return
        pendingProtection.value.forEach { (key, protected) ->
            categoryDao.setUserProtected(id, key.second, key.first.name, protected)
        }
        pendingProtection.value = emptyMap()
    }

    private companion object {
        /**
         * Only these three types get controls; VOD and episode types are not queried.
         */
        val CONTROLLED_TYPES = listOf(ContentType.LIVE, ContentType.MOVIE, ContentType.SERIES)
    }
}
