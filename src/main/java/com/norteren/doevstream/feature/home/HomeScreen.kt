/*
 * Builds the phone home screen in Compose from HomeViewModel's four state flows. HomeScreen picks
 * one of four views in order: a spinner, an error, an empty message, or the content.
 * PhoneHomeContent draws an ambient glow and a billboard of hero items over a LazyColumn holding
 * the continue-watching row, the My List row and the catalog rows. One
 * PhoneTrailerSelectionViewModel holds a single trailer selection, a row key plus an item id, for
 * the billboard and every row, and starting a vertical scroll clears it. Localized titles from the
 * UI state are applied to hero and catalog items before display.
 */
package com.norteren.doevstream.feature.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import dev.chrisbanes.haze.haze
import kotlinx.coroutines.flow.filter
import org.koin.androidx.compose.koinViewModel
import com.norteren.doevstream.core.database.entity.MyListEntity
import com.norteren.doevstream.core.database.entity.WatchHistoryEntity
import com.norteren.doevstream.core.network.LocalizedContent
import com.norteren.doevstream.R as AppR
import com.norteren.doevstream.core.ui.R as UiR
import com.norteren.doevstream.core.ui.components.EmptyView
import com.norteren.doevstream.core.ui.components.ErrorView
import com.norteren.doevstream.core.ui.components.HorizontalContentRow
import com.norteren.doevstream.core.ui.components.PageBackdrop
import com.norteren.doevstream.core.ui.model.ContentItem
import com.norteren.doevstream.core.ui.theme.DoevColors
import com.norteren.doevstream.core.ui.theme.LocalHazeState
import com.norteren.doevstream.core.ui.tour.tourTarget

@Composable
fun HomeScreen(
    onContentClick: (String, String) -> Unit,
    onContinueWatchingClick: ((String, String, Int, Int) -> Unit)? = null,
    onResumeClick: (String, String, String?, String?, Long) -> Unit = { _, _, _, _, _ -> },
    onHeroClick: (ContentItem) -> Unit = { item -> onContentClick(item.type, item.id) },
    onSeeAllClick: (String, String, String, String, String?) -> Unit = { _, _, _, _, _ -> },
    isActive: Boolean = false,
    model: HomeViewModel = koinViewModel()
) {
    // Each collected flow triggers recomposition when it changes, so the view chosen below is
    // always re-evaluated against all four values together.
    val state by model.state.collectAsState()
    val watchHistory by model.watchHistory.collectAsState()
    val continueWatching by model.continueWatching.collectAsState()
    val myList by model.myList.collectAsState()
    val hazeState = LocalHazeState.current
    // Haze is added only when LocalHazeState provides a state; otherwise `then(Modifier)` leaves
    // the chain unchanged.
    val background = Modifier.fillMaxSize().background(DoevColors.Background).then(
        when {
            hazeState != null -> {
                Modifier.haze(hazeState)
            }
            else -> {
                Modifier
            }
        }
    )
    Box(
        modifier = background
    ) {
        when {
            // `&&` binds tighter than `||`, so isLoading alone shows the spinner, while kids
            // loading or sweeping shows it only while rows is empty. Example: isLoading false,
            // kidsRowsLoading true and 3 rows means the content is shown instead.
            state.isLoading || (state.kidsRowsLoading || state.kidsFilterSweeping) && state.rows.isEmpty() -> {
                LazyColumn(
                    contentPadding = PaddingValues(
                        top = 140.dp
                    )
                ) {
                    item {
                        Box(
                            modifier = Modifier.fillMaxWidth(),
                            contentAlignment = Alignment.Center
                        ) {
                            CircularProgressIndicator()
                        }
                    }
                }
            }
            else -> {
                when {
                    // An error is shown only when no rows exist; with rows present the error is
                    // ignored and the content renders.
                    state.error != null && state.rows.isEmpty() -> {
                        ErrorView(
                            message = state.error!!,
                            onRetry = {
                                model.loadContent()
                            }
                        )
                    }
                    else -> {
                        when {
                            // The empty view needs rows, hero items, watch history and My List all
                            // empty; continue-watching items are not part of this check.
                            state.rows.isEmpty() && state.heroItems.isEmpty() && watchHistory.isEmpty() && myList.isEmpty() -> {
                                EmptyView(
                                    message = stringResource(R.string.home_empty_message)
                                )
                            }
                            else -> {
                                // list is the watch history used to resume playback, list1 holds
                                // the continue-watching items and list2 the My List entities.
                                PhoneHomeContent(
                                    state = state,
                                    list = watchHistory,
                                    list1 = continueWatching,
                                    list2 = myList,
                                    onContentClick = onContentClick,
                                    onContinueWatchingClick = onContinueWatchingClick,
                                    onResumeClick = onResumeClick,
                                    onHeroClick = onHeroClick,
                                    onSeeAllClick = onSeeAllClick,
                                    onLoadMoreClick = { value ->
                                        model.loadMoreForRow(value)
                                    },
                                    model = model
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Holds two pieces of local UI state, the tapped continue-watching item and the removal candidate,
 * and hands all trailer selection to the shared trailer view model.
 */
@Composable
private fun PhoneHomeContent(
    state: HomeUiState,
    list: List<WatchHistoryEntity>,
    list1: List<ContentItem>,
    list2: List<MyListEntity>,
    onContentClick: (String, String) -> Unit,
    onContinueWatchingClick: ((String, String, Int, Int) -> Unit)?,
    onResumeClick: (String, String, String?, String?, Long) -> Unit,
    onHeroClick: (ContentItem) -> Unit,
    onSeeAllClick: (String, String, String, String, String?) -> Unit,
    onLoadMoreClick: (String) -> Unit,
    model: HomeViewModel
) {
    // Continue-watching item tapped once; a second tap on it starts playback.
    var selectedCwId by remember {
        mutableStateOf<String?>(null)
    }
    // Set by a long press on a continue-watching item; while it is non-null the removal dialog is
    // shown, and every dialog path sets it back to null.
    var cwRemoveCandidate by remember {
        mutableStateOf<ContentItem?>(null)
    }
    // Rows decide whether they are selected by comparing selectedRowKey with their own key, so
    // only one row or the billboard shows a selection at a time.
    val trailerVm: PhoneTrailerSelectionViewModel = koinViewModel()
    val selectedId by trailerVm.selectedId.collectAsState()
    val selectedRowKey by trailerVm.selectedRowKey.collectAsState()
    val trailerVideoUrl by trailerVm.trailerVideoUrl.collectAsState()
    val trailerAudioUrl by trailerVm.trailerAudioUrl.collectAsState()
    val columnState = rememberLazyListState()
    // snapshotFlow emits each change of isScrollInProgress, and the filter keeps only `true`, so
    // every start of a scroll clears the trailer selection while the end of a scroll does nothing.
    LaunchedEffect(columnState) {
        snapshotFlow {
            columnState.isScrollInProgress
        }.filter { current ->
            current
        }.collect {
            trailerVm.deselect()
        }
    }
    // Copied to a local val so the null check smart-casts; the delegated var cannot be smart-cast.
    val item = cwRemoveCandidate
    when {
        item != null -> {
            AlertDialog(
                onDismissRequest = {
                    cwRemoveCandidate = null
                },
                confirmButton = {
                    TextButton(
                        onClick = {
                            model.excludeFromCw(item.id)
                            cwRemoveCandidate = null
                        }
                    ) {
                        Text(stringResource(AppR.string.cw_remove_confirm))
                    }
                },
                dismissButton = {
                    TextButton(
                        onClick = {
                            cwRemoveCandidate = null
                        }
                    ) {
                        Text(stringResource(AppR.string.cw_remove_cancel))
                    }
                },
                title = {
                    Text(stringResource(UiR.string.cw_remove_title))
                },
                text = {
                    Text(stringResource(UiR.string.cw_remove_body, item.name))
                }
            )
        }
        else -> {
        }
    }
    // Keeps only items whose contentSource is null or empty, recomputed only when a new list1
    // instance arrives.
    val list3 = remember(list1) {
        list1.filter { current ->
            current.contentSource.isNullOrEmpty()
        }
    }
    // Drops rows typed "channel" or "tv" and rows with no items.
    val list4 = remember(state.rows) {
        state.rows.filter { current ->
            current.type !in listOf("channel", "tv") && current.items.isNotEmpty()
        }
    }
    // When the continue-watching or My List rows appear or disappear while the list
    // sits at the top, keep it pinned to the top.
    val rowPresence = Pair(!list3.isEmpty(), !list2.isEmpty())
    // A one-element array survives recomposition and is written directly during composition
    // without scheduling another recomposition; the first composition stores the current pair, so
    // nothing scrolls on entry.
    val lastRowPresence = remember {
        arrayOf(rowPresence)
    }
    if (lastRowPresence[0] != rowPresence) {
        lastRowPresence[0] = rowPresence
        // Reading scroll position without read observation keeps this composition from recomposing
        // on every scroll frame.
        val atTop = Snapshot.withoutReadObservation {
            columnState.firstVisibleItemIndex == 0 && columnState.firstVisibleItemScrollOffset == 0
        }
        if (atTop) {
            // Re-anchors the list to its first item, so a row that just appeared or vanished above
            // the content does not leave the list sitting past the top.
            columnState.requestScrollToItem(0)
        }
    }
    val value = state.focusedHeroIndex
    val list5 = state.heroItems
    // Uses the focused hero's background, falling back to its poster; an out-of-range index gives
    // null, for example index 5 with 3 heroes.
    val background = list5.getOrNull(value)?.background ?: list5.getOrNull(value)?.poster
    val rememberAmbientColor = rememberAmbientColor(background)
    val list6 = state.heroItems
    // The hero list is localized on every recomposition, not remembered, and focusedHero is taken
    // from this localized list.
    val list7 = list6.map { item2 ->
        item2.applyLocalization(state.localizedTitles)
    }
    val focusedHero = list7.getOrNull(state.focusedHeroIndex)
    // The same offsets drive the list fade, the list's top padding and the billboard's vertical
    // position, so the three stay aligned.
    val offsets = rememberBillboardLayoutOffsets()
    Box(
        modifier = Modifier.fillMaxSize()
    ) {
        AmbientGlowBackground(rememberAmbientColor)
        when {
            focusedHero != null -> {
                PageBackdrop()
            }
            else -> {
            }
        }
        val ts1 = Modifier.fillMaxSize().then(
            when {
                focusedHero != null -> {
                    // When a hero exists, the rows fade out as they scroll under the billboard,
                    // starting from cardBottom over fadeHeight.
                    Modifier.fadeUnderBillboard(
                        offsets.cardBottom,
                        offsets.fadeHeight
                    )
                }
                else -> {
                    Modifier
                }
            }
        )
        LazyColumn(
            modifier = ts1,
            state = columnState,
            contentPadding = PaddingValues(
                top = when {
                    focusedHero != null -> {
                        offsets.lazyColumnTopPad
                    }
                    else -> {
                        offsets.noBillboardTopPad
                    }
                },
                bottom = 100.dp
            )
        ) {
            when {
                !list3.isEmpty() -> {
                    item {
                        // Tagged "p_home_cw" so the tour can target the continue-watching row.
                        Box(
                            modifier = Modifier.tourTarget("p_home_cw")
                        ) {
                            HorizontalContentRow(
                                title = stringResource(R.string.home_continue_watching),
                                items = list3,
                                onItemClick = { current ->
                                    trailerVm.deselect()
                                    when {
                                        // A second tap on the already selected item launches it; a
                                        // first tap only selects it. With an infoHash in the
                                        // matching history entry, it resumes by hash at
                                        // progressMs; otherwise it uses cwTitleId(current.id).
                                        selectedCwId == current.id -> {
                                            val entity = list.firstOrNull { historyEntry ->
                                                historyEntry.id == current.id
                                            }
                                            when {
                                                entity?.infoHash != null -> {
                                                    onResumeClick(current.type, current.id, null, entity.infoHash, entity.progressMs)
                                                }
                                                else -> {
                                                    val s = cwTitleId(current.id)
                                                    val season = entity?.season ?: 0
                                                    val i = entity?.episode ?: 0
                                                    when {
                                                        // Example: season 2 and episode 5 call
                                                        // onContinueWatchingClick(type, s, 2, 5); without a
                                                        // history entry the season is 0, so the details page
                                                        // opens.
                                                        season > 0 && onContinueWatchingClick != null -> {
                                                            onContinueWatchingClick(current.type, s, season, i)
                                                        }
                                                        else -> {
                                                            onContentClick(current.type, s)
                                                        }
                                                    }
                                                }
                                            }
                                            // Clears the selection after launching, so the next
                                            // tap on any item selects it again.
                                            selectedCwId = null
                                        }
                                        else -> {
                                            selectedCwId = current.id
                                        }
                                    }
                                },
                                onItemLongClick = { current ->
                                    cwRemoveCandidate = current
                                },
                                selectedItemId = selectedCwId,
                                tvMode = false,
                                onSelectionCleared = {
                                    trailerVm.deselect()
                                },
                                modifier = Modifier.padding(vertical = 12.dp)
                            )
                        }
                    }
                }
                else -> {
                }
            }
            when {
                !list2.isEmpty() -> {
                    item {
                        val title = stringResource(R.string.home_my_list)
                        // Entities are mapped to ContentItem again each time this item composes,
                        // and the nullable Int year becomes a nullable string.
                        val items = list2.map { entity ->
                            ContentItem(
                                id = entity.id,
                                type = entity.type,
                                name = entity.name,
                                poster = entity.poster,
                                background = entity.background,
                                year = entity.year?.toString()
                            )
                        }
                        HorizontalContentRow(
                            title = title,
                            items = items,
                            onItemClick = { current ->
                                trailerVm.deselect()
                                onContentClick(current.type, current.id)
                            },
                            selectedItemId = if (selectedRowKey == "__mylist__") selectedId else null,
                            tvMode = false,
                            onItemSelected = { current ->
                                trailerVm.select("__mylist__", current)
                            },
                            onSelectionCleared = {
                                trailerVm.deselect()
                            },
                            trailerVideoUrl = trailerVideoUrl,
                            trailerAudioUrl = trailerAudioUrl,
                            onTrailerEnded = {
                                trailerVm.onTrailerEnded()
                            },
                            modifier = Modifier.padding(vertical = 12.dp)
                        )
                    }
                }
                else -> {
                }
            }
            // The key joins title, catalogId, addonBase and type with "|"; two rows equal in all
            // four fields would produce a duplicate key, which LazyColumn does not allow.
            items(
                list4,
                key = { row ->
                    row.title + "|" + row.catalogId + "|" + row.addonBase + "|" + row.type
                }
            ) { row ->
                val rowItems = row.items.map { current ->
                    current.applyLocalization(state.localizedTitles)
                }
                // See-all and load-more callbacks exist only for rows with a non-empty addonBase;
                // other rows pass null.
                val seeAll: (() -> Unit)? = when {
                    row.addonBase.isNotEmpty() -> {
                        {
                            onSeeAllClick(row.title, row.type, row.catalogId, row.addonBase, row.genreFilter)
                        }
                    }
                    else -> {
                        null
                    }
                }
                val loadMore: (() -> Unit)? = when {
                    row.addonBase.isNotEmpty() -> {
                        {
                            // Load-more names the row by its title, which reaches
                            // model.loadMoreForRow through onLoadMoreClick.
                            onLoadMoreClick(row.title)
                        }
                    }
                    else -> {
                        null
                    }
                }
                HorizontalContentRow(
                    title = row.title,
                    items = rowItems,
                    onItemClick = { current ->
                        trailerVm.deselect()
                        onContentClick(current.type, current.id)
                    },
                    onSeeAllClick = seeAll,
                    onLoadMoreClick = loadMore,
                    isLoadingMore = row.isLoadingMore,
                    selectedItemId = if (selectedRowKey == row.title) selectedId else null,
                    tvMode = false,
                    onItemSelected = { current ->
                        trailerVm.select(row.title, current)
                    },
                    onSelectionCleared = {
                        trailerVm.deselect()
                    },
                    trailerVideoUrl = trailerVideoUrl,
                    trailerAudioUrl = trailerAudioUrl,
                    onTrailerEnded = {
                        trailerVm.onTrailerEnded()
                    },
                    modifier = Modifier.padding(vertical = 12.dp)
                )
            }
        }
        when {
            // Drawn after the LazyColumn inside the same Box, so the projection and the billboard
            // sit on top of the scrolling rows.
            focusedHero != null -> {
                BillboardAmbientProjection(
                    rememberAmbientColor,
                    offsets,
                    Modifier.align(Alignment.TopCenter)
                )
                // True only when the shared selection belongs to the hero key and to the currently
                // focused hero; only then are the trailer URLs passed on.
                val heroTrailerSelected = selectedRowKey == "__hero__" && selectedId == focusedHero.id
                PhoneBillboard(
                    list7,
                    state.focusedHeroIndex,
                    { index ->
                        model.onHeroFocus(index)
                    },
                    { current ->
                        trailerVm.deselect()
                        // Keeps the id up to the first ":", for example "abc:1:2" becomes "abc";
                        // an id without a colon is unchanged.
                        onContentClick(current.type, current.id.substringBefore(":"))
                    },
                    { current ->
                        trailerVm.deselect()
                        onHeroClick(current)
                    },
                    heroTrailerSelected,
                    {
                        trailerVm.select("__hero__", focusedHero)
                    },
                    if (heroTrailerSelected) trailerVideoUrl else null,
                    if (heroTrailerSelected) trailerAudioUrl else null,
                    {
                        trailerVm.onTrailerEnded()
                    },
                    columnState,
                    Modifier.align(Alignment.TopCenter).offset(y = offsets.billboardTop).fillMaxWidth()
                )
            }
            else -> {
            }
        }
    }
}

/**
 * Looks up a translation by item id and returns the same instance when none exists. Each field is
 * replaced only by a non-blank name or overview, or a non-empty genre list. Example: name "" with
 * overview "Text" keeps the original name and uses "Text" as the description.
 */
private fun ContentItem.applyLocalization(localizedTitles: Map<String, LocalizedContent>): ContentItem {
    val lc = localizedTitles[id] ?: return this
    val translatedName = lc.name?.takeIf { n ->
        n.isNotBlank()
    } ?: name
    val translatedDesc = lc.overview?.takeIf { str ->
        str.isNotBlank()
    } ?: description
    val translatedGenres = lc.genres.takeIf { list ->
        list.isNotEmpty()
    } ?: genres
    return copy(
        name = translatedName,
        description = translatedDesc,
        genres = translatedGenres
    )
}
