/*
 * Keeps a cached, observable copy of one user's custom lists and their items, loading them page by
 * page from TraktCustomListsSource and sending creates, deletes, reorders and membership changes
 * through it. Every write to mutableState happens while holding one mutex on the IO dispatcher, so
 * operations from different callers run one at a time. After its source calls, each operation
 * checks again that the same username is still connected and that incognito mode is still off,
 * because either can change while the call is suspended. Three helpers turn failures into
 * TraktCustomListsFailure results, and each either wipes the cached state or only clears
 * in-progress flags. Some operations run a refresh before or after their locked block, because the
 * mutex is not reentrant.
 */
package com.bririro.data.trakt

import com.bririro.domain.repository.PlaybackHistoryRepository
import com.bririro.domain.trakt.TraktAccount
import com.bririro.domain.trakt.TraktCustomListActionResult
import com.bririro.domain.trakt.TraktCustomListItem
import com.bririro.domain.trakt.TraktCustomListItemIdentity
import com.bririro.domain.trakt.TraktCustomListItemType
import com.bririro.domain.trakt.TraktCustomListItemsPageResult
import com.bririro.domain.trakt.TraktCustomListItemsRefreshResult
import com.bririro.domain.trakt.TraktCustomListRefreshResult
import com.bririro.domain.trakt.TraktCustomListWriteResult
import com.bririro.domain.trakt.TraktCustomLists
import com.bririro.domain.trakt.TraktCustomListsFailure
import com.bririro.domain.trakt.TraktCustomListsPageResult
import com.bririro.domain.trakt.TraktCustomListsSource
import com.bririro.domain.trakt.TraktCustomListsState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Singleton implementation of TraktCustomLists that owns the only writable copy of the list state.
 * TraktAccount supplies the connected flag and the username, the source does the remote reads and
 * writes, and the playback history repository is asked only whether incognito mode is on.
 */
@Singleton
class TraktCustomListsService @Inject constructor(
    private val account: TraktAccount,
    private val source: TraktCustomListsSource,
    private val history: PlaybackHistoryRepository
) : TraktCustomLists {

    /**
     * Serializes all state-changing work. kotlinx Mutex is not reentrant, so code that holds it
     * must not call refreshLists, refreshItems or another locked method; that is why those calls
     * sit outside each withLock block.
     */
    private val mutex = Mutex()
    /**
     * Single source of truth for observers. It is replaced wholesale on session-level failures and
     * otherwise updated by copy, so each flag change, such as refreshingLists or loadingItems, is
     * emitted as it happens.
     */
    private val mutableState = MutableStateFlow(TraktCustomListsState())

    /**
     * Read-only view handed to observers; only this class can emit new values.
     */
    override val state: StateFlow<TraktCustomListsState> = mutableState.asStateFlow()

    /**
     * Returns the list count on success. A forced call always goes to the source, while an
     * unforced call reuses lists loaded less than CACHE_TTL_MS ago for the same username. Example:
     * lists loaded at 1,000,000 ms and asked for at 1,200,000 ms give 200,000 < 300,000, so the
     * cached count comes back without a request.
     */
    override suspend fun refreshLists(force: Boolean): TraktCustomListRefreshResult =
        withContext(Dispatchers.IO) {
            mutex.withLock {
                try {
                    // Incognito is checked before any account or network work, and a hit wipes the
                    // cached state through listsFailure.
                    if (history.isIncognitoModeEnabled()) {
                        return@withLock listsFailure(TraktCustomListsFailure.INCOGNITO)
                    }
                    // Gives the account one chance to load its stored session before the
                    // connection is judged. The account state is read again afterwards because
                    // load may have changed it.
                    if (!account.state.value.connected) account.load()
                    val username = account.state.value.username
                    if (!account.state.value.connected || username == null) {
                        return@withLock listsFailure(TraktCustomListsFailure.DISCONNECTED)
                    }
                    val current = mutableState.value
                    // A username different from the cached one discards everything cached for the
                    // previous account. Because this is an else-if, cached lists are never reused
                    // after an account switch, even without force.
                    if (current.accountUsername != username) {
                        mutableState.value = TraktCustomListsState(
                            accountUsername = username,
                            connected = true
                        )
                    } else if (!force) {
                        val loadedAt = current.listsLoadedAtMs
                        if (loadedAt != null && System.currentTimeMillis() - loadedAt < CACHE_TTL_MS) {
                            // A cache hit still clears any leftover failure and sets connected
                            // again, but leaves lists and items untouched.
                            mutableState.value = current.copy(connected = true, failure = null)
                            return@withLock TraktCustomListRefreshResult.Success(current.lists.size)
                        }
                    }
                    // Reads mutableState again rather than current, because the account-switch
                    // branch may have just replaced it.
                    mutableState.value = mutableState.value.copy(
                        accountUsername = username,
                        connected = true,
                        refreshingLists = true,
                        failure = null
                    )
                    // Disconnected maps to a failure that wipes the whole state. Failed keeps the
                    // old lists and only clears refreshingLists.
                    val lists = when (val result = source.lists()) {
                        is TraktCustomListsPageResult.Success -> result.lists
                        TraktCustomListsPageResult.Disconnected -> {
                            return@withLock listsFailure(TraktCustomListsFailure.DISCONNECTED)
                        }
                        TraktCustomListsPageResult.Failed -> {
                            return@withLock listsFailure(TraktCustomListsFailure.REQUEST_FAILED)
                        }
                    }
                    // The account or the incognito setting may have changed during the request, so
                    // the result is thrown away unless the same username is still connected and
                    // incognito is still off.
                    if (!sameAccount(username)) {
                        return@withLock listsFailure(TraktCustomListsFailure.ACCOUNT_CHANGED)
                    }
                    if (history.isIncognitoModeEnabled()) {
                        return@withLock listsFailure(TraktCustomListsFailure.INCOGNITO)
                    }
                    val ids = lists.map { it.id }
                    // Rejects the whole response if any list breaks the expected shape: positive
                    // id, non-blank name, non-negative item count, and no repeated id. For
                    // example, ids [4, 7, 7] give 2 distinct out of 3, so the refresh fails with
                    // REQUEST_FAILED and the older lists stay.
                    val contractValid = lists.all { list ->
                        list.id > 0L &&
                            list.name.isNotBlank() &&
                            list.itemCount >= 0
                    } && ids.distinct().size == ids.size
                    if (!contractValid) {
                        return@withLock listsFailure(TraktCustomListsFailure.REQUEST_FAILED)
                    }
                    // A new state object is built instead of a copy, so refreshingLists,
                    // loadingItems, updatingItems and failure fall back to the constructor
                    // defaults. Cached items of surviving lists, and their load times, carry over.
                    val before = mutableState.value
                    val validIds = ids.toSet()
                    // Cached items of lists that no longer exist are dropped.
                    mutableState.value = TraktCustomListsState(
                        accountUsername = username,
                        connected = true,
                        lists = lists,
                        listsLoadedAtMs = System.currentTimeMillis(),
                        itemsByList = before.itemsByList.filterKeys { it in validIds },
                        itemsLoadedAtMs = before.itemsLoadedAtMs.filterKeys { it in validIds }
                    )
                    TraktCustomListRefreshResult.Success(lists.size)
                } catch (error: Exception) {
                    // catch (Exception) also catches CancellationException. In that case the
                    // refresh flag is cleared and the exception is rethrown so that cancellation
                    // still reaches the caller. Any other exception becomes REQUEST_FAILED and the
                    // cached data is kept.
                    if (error is CancellationException) {
                        mutableState.value = mutableState.value.copy(refreshingLists = false)
                        throw error
                    }
                    listsFailure(TraktCustomListsFailure.REQUEST_FAILED)
                }
            }
        }

    /**
     * Loads every item of one list, for each TraktCustomListItemType and across all pages, into
     * itemsByList. It returns the count after duplicates are merged plus the number of items the
     * source reported as skipped. The list itself must be loaded, fresh and owned by the current
     * username.
     */
    override suspend fun refreshItems(
        listId: Long,
        force: Boolean
    ): TraktCustomListItemsRefreshResult {
        // A non-positive id throws IllegalArgumentException before any state is touched.
        require(listId > 0L)
        // This freshness check runs without the lock, so it is only a hint; the locked block below
        // validates everything again.
        val cached = mutableState.value
        val cacheReady = cached.listsLoaded &&
            cached.accountUsername == account.state.value.username &&
            cached.listsLoadedAtMs?.let { System.currentTimeMillis() - it < CACHE_TTL_MS } == true
        if (!cacheReady) {
            // Runs before withLock because calling it while holding the non-reentrant mutex would
            // suspend forever. Its failure reason is passed straight through as the items failure.
            val lists = refreshLists()
            if (lists is TraktCustomListRefreshResult.Failure) {
                return TraktCustomListItemsRefreshResult.Failure(lists.reason)
            }
        }
        return withContext(Dispatchers.IO) {
            mutex.withLock {
                try {
                    if (history.isIncognitoModeEnabled()) {
                        return@withLock itemsFailure(TraktCustomListsFailure.INCOGNITO, listId)
                    }
                    // The username counts only while the account reports connected; otherwise the
                    // whole state is reset as DISCONNECTED.
                    val username = account.state.value.username
                        ?.takeIf { account.state.value.connected }
                        ?: return@withLock itemsFailure(
                            TraktCustomListsFailure.DISCONNECTED,
                            listId
                        )
                    val current = mutableState.value
                    // A list id missing from the cached lists is reported as ACCOUNT_CHANGED,
                    // which resets the whole state just like a real account change.
                    if (current.accountUsername != username || current.list(listId) == null) {
                        return@withLock itemsFailure(
                            TraktCustomListsFailure.ACCOUNT_CHANGED,
                            listId
                        )
                    }
                    // Without force, items loaded for this list within CACHE_TTL_MS are reused.
                    // The count comes from itemsByList, or 0 if that entry is absent.
                    if (!force) {
                        val loaded = current.itemsLoadedAtMs[listId]
                        if (loaded != null && System.currentTimeMillis() - loaded < CACHE_TTL_MS) {
                            return@withLock TraktCustomListItemsRefreshResult.Success(
                                current.itemsByList[listId].orEmpty().size
                            )
                        }
                    }
                    // Marks the list as loading so observers can show progress. Every later exit
                    // either removes this id (through itemsFailure, the success copy or the
                    // cancellation handler) or replaces the state.
                    mutableState.value = current.copy(
                        loadingItems = current.loadingItems + listId,
                        failure = null
                    )
                    // Insertion-ordered map keyed by identity. putIfAbsent below keeps the first
                    // copy of an item seen on an earlier page or type and ignores later repeats.
                    val snapshot = linkedMapOf<TraktCustomListItemIdentity, TraktCustomListItem>()
                    var skipped = 0
                    // Each item type is paged on its own, starting at page 1. The return@withLock
                    // calls inside forEach leave the whole locked block, which Kotlin allows
                    // because forEach is inline.
                    TraktCustomListItemType.entries.forEach { type ->
                        var page = 1
                        var hasMore = true
                        while (hasMore) {
                            // Account and incognito are checked again before every page request,
                            // so a switch partway through stops paging and wipes the state instead
                            // of mixing data from two accounts.
                            if (!sameAccount(username)) {
                                return@withLock itemsFailure(
                                    TraktCustomListsFailure.ACCOUNT_CHANGED,
                                    listId
                                )
                            }
                            if (history.isIncognitoModeEnabled()) {
                                return@withLock itemsFailure(
                                    TraktCustomListsFailure.INCOGNITO,
                                    listId
                                )
                            }
                            when (val result = source.items(listId, type, page)) {
                                is TraktCustomListItemsPageResult.Success -> {
                                    val response = result.page
                                    // A page is accepted only if it echoes the requested page
                                    // number, holds at most PAGE_SIZE items, and every item has
                                    // the requested type and a non-blank title. One bad page fails
                                    // the whole refresh, and nothing gathered from earlier pages
                                    // is stored.
                                    val pageValid = response.page == page &&
                                        response.items.size <= PAGE_SIZE &&
                                        response.items.all {
                                            it.identity.type == type && it.title.isNotBlank()
                                        }
                                    if (!pageValid) {
                                        return@withLock itemsFailure(
                                            TraktCustomListsFailure.REQUEST_FAILED,
                                            listId
                                        )
                                    }
                                    response.items.forEach { snapshot.putIfAbsent(it.identity, it) }
                                    // skippedItems are summed across all pages and types and
                                    // reported with the result.
                                    skipped += response.skippedItems
                                    hasMore = response.hasMore
                                    if (hasMore) {
                                        // If the last allowed page still claims more data, the
                                        // refresh fails with READ_LIMIT instead of storing a
                                        // partial list. With MAX_PAGES 50 and PAGE_SIZE 250, at
                                        // most 12,500 items per type can be read.
                                        if (page == MAX_PAGES) {
                                            return@withLock itemsFailure(
                                                TraktCustomListsFailure.READ_LIMIT,
                                                listId
                                            )
                                        }
                                        page++
                                    }
                                }
                                TraktCustomListItemsPageResult.Disconnected -> {
                                    return@withLock itemsFailure(
                                        TraktCustomListsFailure.DISCONNECTED,
                                        listId
                                    )
                                }
                                TraktCustomListItemsPageResult.Failed -> {
                                    return@withLock itemsFailure(
                                        TraktCustomListsFailure.REQUEST_FAILED,
                                        listId
                                    )
                                }
                            }
                        }
                    }
                    // After the final page, the account, the incognito setting and the list's
                    // presence in the cache are all checked once more before anything is written.
                    if (!sameAccount(username)) {
                        return@withLock itemsFailure(
                            TraktCustomListsFailure.ACCOUNT_CHANGED,
                            listId
                        )
                    }
                    if (history.isIncognitoModeEnabled()) {
                        return@withLock itemsFailure(
                            TraktCustomListsFailure.INCOGNITO,
                            listId
                        )
                    }
                    val before = mutableState.value
                    if (before.accountUsername != username || before.list(listId) == null) {
                        return@withLock itemsFailure(
                            TraktCustomListsFailure.ACCOUNT_CHANGED,
                            listId
                        )
                    }
                    // Sorted by rank, with ties broken by the item type's enum name, so items of
                    // different types that share a rank get a stable order.
                    val items = snapshot.values.sortedWith(
                        compareBy<TraktCustomListItem> { it.rank }
                            .thenBy { it.identity.type.name }
                    )
                    // Stores the items and their load time and clears this list's loading flag.
                    // Entries for other lists are left untouched.
                    mutableState.value = before.copy(
                        loadingItems = before.loadingItems - listId,
                        itemsByList = before.itemsByList + (listId to items),
                        itemsLoadedAtMs = before.itemsLoadedAtMs +
                            (listId to System.currentTimeMillis()),
                        failure = null
                    )
                    TraktCustomListItemsRefreshResult.Success(items.size, skipped)
                } catch (error: Exception) {
                    // On cancellation, only this list's loading flag is removed; cached items stay
                    // and the exception is rethrown.
                    if (error is CancellationException) {
                        val before = mutableState.value
                        mutableState.value = before.copy(
                            loadingItems = before.loadingItems - listId
                        )
                        throw error
                    }
                    itemsFailure(TraktCustomListsFailure.REQUEST_FAILED, listId)
                }
            }
        }
    }

    /**
     * Creates a list from a trimmed name and an optional description, then forces a lists refresh
     * so the new list shows up in state. A name that is blank after trimming fails with
     * REQUEST_FAILED without locking, calling the source or changing state.
     */
    override suspend fun createList(
        name: String,
        description: String?
    ): TraktCustomListActionResult {
        val trimmed = name.trim()
        if (trimmed.isEmpty()) {
            return TraktCustomListActionResult.Failure(TraktCustomListsFailure.REQUEST_FAILED)
        }
        val result = withContext(Dispatchers.IO) {
            mutex.withLock {
                try {
                    if (history.isIncognitoModeEnabled()) {
                        return@withLock actionFailure(TraktCustomListsFailure.INCOGNITO)
                    }
                    // As in refreshLists, the account gets one chance to load before it is judged
                    // disconnected.
                    if (!account.state.value.connected) account.load()
                    val username = account.state.value.username
                        ?.takeIf { account.state.value.connected }
                        ?: return@withLock actionFailure(TraktCustomListsFailure.DISCONNECTED)
                    // A description that is null, empty or only whitespace is sent as null.
                    val trimmedDescription = description?.trim()?.takeIf { it.isNotEmpty() }
                    when (source.createList(trimmed, trimmedDescription)) {
                        TraktCustomListWriteResult.Success -> {
                            if (!sameAccount(username)) {
                                return@withLock actionFailure(TraktCustomListsFailure.ACCOUNT_CHANGED)
                            }
                            if (history.isIncognitoModeEnabled()) {
                                return@withLock actionFailure(TraktCustomListsFailure.INCOGNITO)
                            }
                            // The write result carries no list data, so the cached lists are
                            // marked stale by clearing listsLoadedAtMs instead of adding the new
                            // list locally.
                            mutableState.value = mutableState.value.copy(
                                listsLoadedAtMs = null,
                                failure = null
                            )
                            TraktCustomListActionResult.Success
                        }
                        TraktCustomListWriteResult.Disconnected -> {
                            actionFailure(TraktCustomListsFailure.DISCONNECTED)
                        }
                        TraktCustomListWriteResult.Failed -> {
                            actionFailure(TraktCustomListsFailure.REQUEST_FAILED)
                        }
                    }
                } catch (error: Exception) {
                    if (error is CancellationException) throw error
                    actionFailure(TraktCustomListsFailure.REQUEST_FAILED)
                }
            }
        }
        // The refresh runs after the lock is released because the mutex is not reentrant. Its own
        // result is ignored, so a successful create is still reported even if this refresh fails.
        if (result == TraktCustomListActionResult.Success) refreshLists(force = true)
        return result
    }

    /**
     * Deletes one list through mutateLists; the id must be present in the cached lists.
     */
    override suspend fun deleteList(listId: Long): TraktCustomListActionResult =
        mutateLists(deleteId = listId, orderedIds = null)

    /**
     * Reorders the lists through mutateLists; listIds must be an exact permutation of the cached
     * list ids.
     */
    override suspend fun reorderLists(listIds: List<Long>): TraktCustomListActionResult =
        mutateLists(deleteId = null, orderedIds = listIds)

    /**
     * Shared path for delete and reorder. On success the cached lists are updated locally rather
     * than reloaded from the source.
     */
    private suspend fun mutateLists(
        deleteId: Long? = null,
        orderedIds: List<Long>? = null
    ): TraktCustomListActionResult {
        // Exactly one argument may be set. For example, deleteId = 5 with orderedIds = null
        // passes, while both null or both set throws IllegalArgumentException. Ids must be
        // positive, and orderedIds must also be non-empty and free of duplicates.
        require((deleteId != null) != (orderedIds != null))
        deleteId?.let { require(it > 0L) }
        orderedIds?.let {
            require(it.isNotEmpty() && it.all { id -> id > 0L } && it.distinct().size == it.size)
        }
        // If lists were never loaded, a forced refresh runs first, outside the lock, and its
        // failure reason becomes the action's failure.
        if (!mutableState.value.listsLoaded) {
            when (val refresh = refreshLists(force = true)) {
                is TraktCustomListRefreshResult.Failure ->
                    return TraktCustomListActionResult.Failure(refresh.reason)
                is TraktCustomListRefreshResult.Success -> {}
            }
        }
        return withContext(Dispatchers.IO) {
            mutex.withLock {
                try {
                    if (history.isIncognitoModeEnabled()) {
                        return@withLock actionFailure(TraktCustomListsFailure.INCOGNITO)
                    }
                    val username = account.state.value.username
                        ?.takeIf { account.state.value.connected }
                        ?: return@withLock actionFailure(TraktCustomListsFailure.DISCONNECTED)
                    val current = mutableState.value
                    // Lists that are no longer loaded, or that belong to another username, are
                    // treated as an account change, which resets all state.
                    if (current.accountUsername != username || !current.listsLoaded) {
                        return@withLock actionFailure(TraktCustomListsFailure.ACCOUNT_CHANGED)
                    }
                    val currentIds = current.lists.map { it.id }
                    // Deleting an id the cache does not know also counts as ACCOUNT_CHANGED.
                    if (deleteId != null && deleteId !in currentIds) {
                        return@withLock actionFailure(TraktCustomListsFailure.ACCOUNT_CHANGED)
                    }
                    // A reorder must name exactly the cached ids. For cached [1, 2, 3], the order
                    // [3, 1, 2] passes, while [1, 2] or [1, 2, 4] fail as REQUEST_FAILED before
                    // any request is sent.
                    if (orderedIds != null &&
                        (orderedIds.size != currentIds.size ||
                            orderedIds.toSet() != currentIds.toSet())
                    ) {
                        return@withLock actionFailure(TraktCustomListsFailure.REQUEST_FAILED)
                    }
                    val mutation = if (deleteId != null) {
                        source.deleteList(deleteId)
                    } else {
                        source.reorderLists(requireNotNull(orderedIds))
                    }
                    when (mutation) {
                        TraktCustomListWriteResult.Success -> {
                            if (!sameAccount(username)) {
                                return@withLock actionFailure(TraktCustomListsFailure.ACCOUNT_CHANGED)
                            }
                            if (history.isIncognitoModeEnabled()) {
                                return@withLock actionFailure(TraktCustomListsFailure.INCOGNITO)
                            }
                            val before = mutableState.value
                            // Delete filters the id out. Reorder rebuilds the list from orderedIds
                            // using getValue, which relies on the earlier check having matched
                            // orderedIds to the cached ids.
                            val lists = if (deleteId != null) {
                                before.lists.filterNot { it.id == deleteId }
                            } else {
                                val byId = before.lists.associateBy { it.id }
                                requireNotNull(orderedIds).map { byId.getValue(it) }
                            }
                            // Setting listsLoadedAtMs treats the local edit as a fresh load. A
                            // deleted list's items and load time are dropped as well.
                            mutableState.value = before.copy(
                                lists = lists,
                                listsLoadedAtMs = System.currentTimeMillis(),
                                itemsByList = if (deleteId != null) {
                                    before.itemsByList - deleteId
                                } else {
                                    before.itemsByList
                                },
                                itemsLoadedAtMs = if (deleteId != null) {
                                    before.itemsLoadedAtMs - deleteId
                                } else {
                                    before.itemsLoadedAtMs
                                },
                                failure = null
                            )
                            TraktCustomListActionResult.Success
                        }
                        TraktCustomListWriteResult.Disconnected -> {
                            actionFailure(TraktCustomListsFailure.DISCONNECTED)
                        }
                        TraktCustomListWriteResult.Failed -> {
                            actionFailure(TraktCustomListsFailure.REQUEST_FAILED)
                        }
                    }
                } catch (error: Exception) {
                    if (error is CancellationException) throw error
                    actionFailure(TraktCustomListsFailure.REQUEST_FAILED)
                }
            }
        }
    }

    /**
     * Sends a new item order for one list. On success it stores the items with ranks renumbered in
     * that order. Items must be loaded first; if they are not, a forced refreshItems runs before
     * locking and its failure, if any, is returned.
     */
    override suspend fun reorderItems(
        listId: Long,
        items: List<TraktCustomListItem>
    ): TraktCustomListActionResult {
        require(listId > 0L)
        if (!mutableState.value.itemsLoaded(listId)) {
            when (val refresh = refreshItems(listId, force = true)) {
                is TraktCustomListItemsRefreshResult.Failure ->
                    return TraktCustomListActionResult.Failure(refresh.reason)
                is TraktCustomListItemsRefreshResult.Success -> {}
            }
        }
        return withContext(Dispatchers.IO) {
            mutex.withLock {
                try {
                    if (history.isIncognitoModeEnabled()) {
                        return@withLock actionFailure(TraktCustomListsFailure.INCOGNITO)
                    }
                    val username = account.state.value.username
                        ?.takeIf { account.state.value.connected }
                        ?: return@withLock actionFailure(TraktCustomListsFailure.DISCONNECTED)
                    val current = mutableState.value
                    if (current.accountUsername != username ||
                        current.list(listId) == null ||
                        !current.itemsLoaded(listId)
                    ) {
                        return@withLock actionFailure(TraktCustomListsFailure.ACCOUNT_CHANGED)
                    }
                    // The request must be a pure reordering of the cached items: the same count
                    // and identities, a listItemId on every item, no repeated listItemId, and the
                    // same id set as the cache. Example: cached ids {10, 11} accept [11, 10] but
                    // reject [11, 11] or an item without a listItemId.
                    val before = current.itemsByList[listId].orEmpty()
                    val newIds = items.mapNotNull { it.listItemId }
                    val oldIds = before.mapNotNull { it.listItemId }
                    val identitiesMatch = items.size == before.size &&
                        items.map { it.identity }.toSet() == before.map { it.identity }.toSet()
                    if (!identitiesMatch ||
                        newIds.size != items.size ||
                        newIds.distinct().size != newIds.size ||
                        oldIds.size != before.size ||
                        oldIds.toSet() != newIds.toSet()
                    ) {
                        return@withLock actionFailure(TraktCustomListsFailure.REQUEST_FAILED)
                    }
                    // Only the listItemId values, in the new order, are sent to the source.
                    when (source.reorderItems(listId, newIds)) {
                        TraktCustomListWriteResult.Success -> {
                            if (!sameAccount(username)) {
                                return@withLock actionFailure(TraktCustomListsFailure.ACCOUNT_CHANGED)
                            }
                            if (history.isIncognitoModeEnabled()) {
                                return@withLock actionFailure(TraktCustomListsFailure.INCOGNITO)
                            }
                            val beforeAfter = mutableState.value
                            // Ranks come from the request order: the first item gets rank 1, the
                            // second rank 2, and so on, replacing whatever ranks the items
                            // carried.
                            val reordered = items.mapIndexed { index, item ->
                                item.copy(rank = index + 1)
                            }
                            mutableState.value = beforeAfter.copy(
                                itemsByList = beforeAfter.itemsByList + (listId to reordered),
                                itemsLoadedAtMs = beforeAfter.itemsLoadedAtMs +
                                    (listId to System.currentTimeMillis()),
                                failure = null
                            )
                            TraktCustomListActionResult.Success
                        }
                        TraktCustomListWriteResult.Disconnected -> {
                            actionFailure(TraktCustomListsFailure.DISCONNECTED)
                        }
                        TraktCustomListWriteResult.Failed -> {
                            actionFailure(TraktCustomListsFailure.REQUEST_FAILED)
                        }
                    }
                } catch (error: Exception) {
                    if (error is CancellationException) throw error
                    actionFailure(TraktCustomListsFailure.REQUEST_FAILED)
                }
            }
        }
    }

    /**
     * Adds one item to a list or removes it. If the list's items are loaded and the item's
     * membership already matches included, it returns Success without a request. Otherwise it
     * always sends the write, even when the current membership is unknown.
     */
    override suspend fun setItem(
        listId: Long,
        item: TraktCustomListItem,
        included: Boolean
    ): TraktCustomListActionResult {
        require(listId > 0L)
        val result = withContext(Dispatchers.IO) {
            mutex.withLock {
                // The pair of list id and identity marks this item in updatingItems while the
                // write is in flight.
                val key = listId to item.identity
                try {
                    if (history.isIncognitoModeEnabled()) {
                        return@withLock actionFailure(TraktCustomListsFailure.INCOGNITO)
                    }
                    val username = account.state.value.username
                        ?.takeIf { account.state.value.connected }
                        ?: return@withLock actionFailure(TraktCustomListsFailure.DISCONNECTED)
                    val current = mutableState.value
                    if (current.accountUsername != username || current.list(listId) == null) {
                        return@withLock actionFailure(TraktCustomListsFailure.ACCOUNT_CHANGED)
                    }
                    // A write is refused while this list's items are marked as loading.
                    if (listId in current.loadingItems) {
                        return@withLock actionFailure(TraktCustomListsFailure.REQUEST_FAILED)
                    }
                    val itemsLoaded = current.itemsLoaded(listId)
                    val wasIncluded = current.contains(listId, item.identity)
                    if (itemsLoaded && wasIncluded == included) {
                        return@withLock TraktCustomListActionResult.Success
                    }
                    mutableState.value = current.copy(
                        updatingItems = current.updatingItems + key,
                        failure = null
                    )
                    when (source.setItem(listId, item.identity, included)) {
                        TraktCustomListWriteResult.Success -> {
                            if (!sameAccount(username)) {
                                return@withLock actionFailure(TraktCustomListsFailure.ACCOUNT_CHANGED)
                            }
                            if (history.isIncognitoModeEnabled()) {
                                return@withLock actionFailure(TraktCustomListsFailure.INCOGNITO)
                            }
                            val before = mutableState.value
                            val previous = before.itemsByList[listId].orEmpty()
                            // With loaded items, the item is removed and, when included, appended
                            // at the end with the caller's fields. With unloaded items, the
                            // previous cached entry is written back unchanged.
                            val items = if (before.itemsLoaded(listId)) {
                                val filtered = previous.filterNot { it.identity == item.identity }
                                if (included) filtered + item else filtered
                            } else {
                                previous
                            }
                            // Item count changes only when the membership known before the write flips.
                            val delta = when {
                                !before.itemsLoaded(listId) -> 0
                                wasIncluded == included -> 0
                                included -> 1
                                else -> -1
                            }
                            // Example: a loaded list with itemCount 3, where the item was absent
                            // and included is true, becomes 4. Removing an item from a list whose
                            // count already shows 0 leaves it at 0 because of coerceAtLeast.
                            val counts = before.lists.map { list ->
                                if (list.id == listId) {
                                    list.copy(itemCount = (list.itemCount + delta).coerceAtLeast(0))
                                } else {
                                    list
                                }
                            }
                            mutableState.value = before.copy(
                                lists = counts,
                                itemsByList = before.itemsByList + (listId to items),
                                updatingItems = before.updatingItems - key,
                                failure = null
                            )
                            TraktCustomListActionResult.Success
                        }
                        TraktCustomListWriteResult.Disconnected -> {
                            actionFailure(TraktCustomListsFailure.DISCONNECTED)
                        }
                        TraktCustomListWriteResult.Failed -> {
                            actionFailure(TraktCustomListsFailure.REQUEST_FAILED)
                        }
                    }
                } catch (error: Exception) {
                    if (error is CancellationException) throw error
                    actionFailure(TraktCustomListsFailure.REQUEST_FAILED)
                } finally {
                    val state = mutableState.value
                    if (key in state.updatingItems) {
                        mutableState.value = state.copy(updatingItems = state.updatingItems - key)
                    }
                }
            }
        }
        // After a successful add to a loaded list, the items are reloaded outside the lock so that
        // the cache holds the source's version of the new entry. The refresh result does not
        // change the value returned.
        if (
            result == TraktCustomListActionResult.Success &&
            included &&
            mutableState.value.itemsLoaded(listId)
        ) {
            refreshItems(listId, force = true)
        }
        return result
    }

    /**
     * True only while the account is connected under the given username. It is used after
     * suspensions to detect a logout or an account switch.
     */
    private fun sameAccount(username: String): Boolean =
        account.state.value.connected && account.state.value.username == username

    // Failures that invalidate the session reset the whole state.
    private fun listsFailure(
        reason: TraktCustomListsFailure
    ): TraktCustomListRefreshResult.Failure {
        // Any other reason keeps the cached lists and items and only stops the refreshing flag.
        // The reset state keeps just the account's current connected flag and the reason.
        val clear = reason == TraktCustomListsFailure.DISCONNECTED ||
            reason == TraktCustomListsFailure.INCOGNITO ||
            reason == TraktCustomListsFailure.ACCOUNT_CHANGED
        val before = mutableState.value
        mutableState.value = if (clear) {
            TraktCustomListsState(
                connected = account.state.value.connected,
                failure = reason
            )
        } else {
            before.copy(refreshingLists = false, failure = reason)
        }
        return TraktCustomListRefreshResult.Failure(reason)
    }

    /**
     * Uses the same clearing rule as listsFailure. A failure that does not clear only removes this
     * list's loading flag, so items cached earlier for the list stay visible.
     */
    private fun itemsFailure(
        reason: TraktCustomListsFailure,
        listId: Long
    ): TraktCustomListItemsRefreshResult.Failure {
        val clear = reason == TraktCustomListsFailure.DISCONNECTED ||
            reason == TraktCustomListsFailure.INCOGNITO ||
            reason == TraktCustomListsFailure.ACCOUNT_CHANGED
        val before = mutableState.value
        mutableState.value = if (clear) {
            TraktCustomListsState(
                connected = account.state.value.connected,
                failure = reason
            )
        } else {
            before.copy(loadingItems = before.loadingItems - listId, failure = reason)
        }
        return TraktCustomListItemsRefreshResult.Failure(reason)
    }

    /**
     * Uses the same clearing rule as listsFailure. A failure that does not clear empties
     * updatingItems entirely, not only the key of the item that failed.
     */
    private fun actionFailure(
        reason: TraktCustomListsFailure
    ): TraktCustomListActionResult.Failure {
        val clear = reason == TraktCustomListsFailure.DISCONNECTED ||
            reason == TraktCustomListsFailure.INCOGNITO ||
            reason == TraktCustomListsFailure.ACCOUNT_CHANGED
        val before = mutableState.value
        mutableState.value = if (clear) {
            TraktCustomListsState(
                connected = account.state.value.connected,
                failure = reason
            )
        } else {
            before.copy(updatingItems = emptySet(), failure = reason)
        }
        return TraktCustomListActionResult.Failure(reason)
    }

    private companion object {
        /**
         * Largest number of items a valid page may hold; larger pages are rejected.
         */
        const val PAGE_SIZE: Int = 250
        /**
         * Freshness window for both lists and items: 5 × 60 × 1,000 = 300,000 ms.
         */
        const val CACHE_TTL_MS: Long = 5 * 60 * 1_000L
        /**
         * Highest page number read per item type; if that page still reports more data, the
         * refresh fails with READ_LIMIT.
         */
        const val MAX_PAGES: Int = 50
    }
}
