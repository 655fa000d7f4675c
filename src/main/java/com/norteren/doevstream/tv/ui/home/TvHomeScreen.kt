/*
 * Composes the TV home from several Hilt view models (home content, profiles, billboard trailers
 * and the kids lock) and turns their state into one list of rows picked by the selected tab. Focus
 * moves between the top bar, the billboard and the rows through remembered FocusRequesters.
 * activeRow records which row shows its selector, and focusRow scrolls a row into view before
 * marking it active. Local flags decide which overlays show: the side panel, the kids PIN gate and
 * the dialog for removing a Continue Watching card. A card click goes through open, which either
 * resumes from the newest watch history entry or opens the details page.
 */
package com.norteren.doevstream.tv.ui.home

import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.norteren.doevstream.core.database.entity.WatchHistoryEntity
import com.norteren.doevstream.core.supabase.PinEntryResult
import com.norteren.doevstream.core.ui.tour.PageTour
import com.norteren.doevstream.core.ui.tour.TourDevice
import com.norteren.doevstream.core.ui.tour.tourTarget
import com.norteren.doevstream.core.ui.model.ContentItem
import com.norteren.doevstream.feature.home.HomeContentRow
import com.norteren.doevstream.feature.home.HomeViewModel
import com.norteren.doevstream.feature.livetv.LiveGuideViewModel
import com.norteren.doevstream.feature.livetv.ui.LiveTvTenFootPage
import com.norteren.doevstream.tv.livetv.FlavorIptv
import com.norteren.doevstream.tv.R
import com.norteren.doevstream.tv.ui.components.ForgotPinDialog
import com.norteren.doevstream.tv.ui.components.PinEntryMode
import com.norteren.doevstream.tv.ui.components.TvPinEntryPad
import com.norteren.doevstream.tv.ui.profile.KidsLockViewModel
import com.norteren.doevstream.tv.ui.profile.KidsPinState
import com.norteren.doevstream.tv.ui.profile.ProfileSelectorViewModel
import com.norteren.doevstream.tv.ui.theme.TvColors
import com.norteren.doevstream.tv.vpn.FlavorVpn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The hub: the top bar with the tabs, the billboard of the home tab with its trailer, and the rows
 * of the selected tab (Home: Continue Watching then the catalog rows; Shows and Movies: the rows of
 * that type; Live TV: the channel guide; Adult and My Stuff: the rows their view models give, My
 * Stuff after My List). The menu of the top bar opens the side panel: switching or editing the
 * profile, the devices list and the settings panels; on a kids profile with a PIN it opens only
 * after the PIN. A long press on a Continue Watching card asks to remove it from the row.
 */
@Composable
fun TvHomeScreen(
    onContentClick: (type: String, id: String, season: Int, episode: Int) -> Unit,
    onResume: (type: String, id: String, streamUrl: String?, infoHash: String?) -> Unit,
    onSearch: () -> Unit,
    onSwitchProfile: () -> Unit,
    onEditProfile: () -> Unit,
    onDevices: () -> Unit,
    selectedTab: TvTab,
    onTabSelected: (TvTab) -> Unit,
    visibleTabs: List<TvTab>,
    modifier: Modifier = Modifier,
    adultRows: List<HomeContentRow> = emptyList(),
    addonRows: List<HomeContentRow> = emptyList(),
    onPremiumUnlock: (String) -> Unit = {},
    returnedFromSearch: Boolean = false,
    onReturnedFromSearchHandled: () -> Unit = {},
    homeViewModel: HomeViewModel = hiltViewModel(),
) {
    // The context is reused later: as the activity for the lifecycle observer and by the hero
    // colour loader.
    val context = LocalContext.current
    val state by homeViewModel.state.collectAsState()
    val continueWatching by homeViewModel.continueWatching.collectAsState()
    val myList by homeViewModel.myList.collectAsState()
    val watchHistory by homeViewModel.watchHistory.collectAsState()
    val profileVm: ProfileSelectorViewModel = hiltViewModel()
    val profiles by profileVm.state.collectAsState()
    // The id starts as null, so activeProfile is null and isKids false until the first value
    // arrives. They also stay that way if the id matches no listed profile.
    val activeProfileId by profileVm.activeProfileId.collectAsState(initial = null)
    val activeProfile = profiles.profiles.firstOrNull { it.id == activeProfileId }
    val isKids = activeProfile?.isKids == true
    val trailerVm: TvBillboardTrailerViewModel = hiltViewModel()
    val trailer by trailerVm.state.collectAsState()
    val kidsLockVm: KidsLockViewModel = hiltViewModel()
    // pinState only yields a hash in its Known case; any other state leaves the PIN gate off.
    val pinState by kidsLockVm.pinState.collectAsState()

    // These requesters are remembered once, so the same instances survive recomposition. tabsFocus
    // is where focus goes on Up from the first row without a billboard, on Back from Live TV and
    // on return from search.
    val tabsFocus = remember { FocusRequester() }
    val menuFocus = remember { FocusRequester() }
    val searchFocus = remember { FocusRequester() }
    val billboardFocus = remember { FocusRequester() }
    val liveEntryFocus = remember { FocusRequester() }
    // menuOpen shows the side panel. pinGateOpen shows the PIN overlay. pinForSwitch records which
    // action waits behind the gate: true for the avatar, false for the menu.
    var menuOpen by remember { mutableStateOf(false) }
    var pinGateOpen by remember { mutableStateOf(false) }
    // pinPassed is only ever set to true in this function, so after one correct PIN the gate is
    // skipped for as long as this composable keeps its state.
    var pinPassed by remember { mutableStateOf(false) }
    var pinForSwitch by remember { mutableStateOf(false) }
    // A non-null value is the Continue Watching card whose removal dialog is showing.
    var cwToRemove by remember { mutableStateOf<ContentItem?>(null) }
    // No row is active (showing its selector) until the remote moves down into the rows.
    var activeRow by remember { mutableIntStateOf(-1) }
    // Passed to every row so that its trailer can wait while the activity is paused.
    var lifecyclePaused by remember { mutableStateOf(false) }
    // Kept as a MutableState object rather than a delegate so that the loader can write it from
    // the IO dispatcher. Null leaves the plain background.
    val ambientColor = remember { mutableStateOf<Color?>(null) }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()

    // Back from search lands on the tabs again.
    LaunchedEffect(returnedFromSearch) {
        // requestFocus throws when the requester is not attached yet, so the call is wrapped and a
        // miss is ignored. The handled callback runs either way, so the flag can reset and the
        // next return starts this effect again.
        if (returnedFromSearch) {
            runCatching { tabsFocus.requestFocus() }
            onReturnedFromSearchHandled()
        }
    }

    // Row trailers wait while the activity is paused.
    val activity = context as? ComponentActivity
    // If the context is not a ComponentActivity, no observer is added and lifecyclePaused stays
    // false.
    if (activity != null) {
        DisposableEffect(activity) {
            // Events other than pause and resume leave the flag as it is.
            val observer = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_PAUSE) lifecyclePaused = true
                if (event == Lifecycle.Event.ON_RESUME) lifecyclePaused = false
            }
            activity.lifecycle.addObserver(observer)
            // DisposableEffect runs the returned object when the screen leaves composition or the
            // activity changes.
            HomeActivityLifecycleDisposable(activity, observer)
        }
    }

    val cwTitle = stringResource(R.string.row_continue_watching)
    val myListTitle = stringResource(R.string.home_my_list)
    // The rows depend on the selected tab. For example, Home with an empty continueWatching gets
    // null from takeIf, which listOfNotNull drops, leaving just state.rows.
    val rows: List<HomeContentRow> = when (selectedTab) {
        TvTab.Home -> listOfNotNull(
            HomeContentRow(cwTitle, continueWatching).takeIf { continueWatching.isNotEmpty() },
        ) + state.rows
        // Only rows typed exactly "series" or "movie" reach these tabs; rows of any other type
        // appear only on Home.
        TvTab.Shows -> state.rows.filter { it.type == "series" }
        TvTab.Movies -> state.rows.filter { it.type == "movie" }
        // The Live TV guide is drawn separately below, so this tab has no rows here.
        TvTab.LiveTV -> emptyList()
        TvTab.Adult -> adultRows
        // Unlike Continue Watching, the My List row is always first, even when the list is empty.
        // canLoadMore is false because the row is built from myList, not from paged catalog loads.
        TvTab.MyStuff -> listOf(
            HomeContentRow(
                myListTitle,
                myList.map { ContentItem(id = it.id, type = it.type, name = it.name, poster = it.poster, background = it.background) },
                canLoadMore = false,
            ),
        ) + addonRows
    }
    // A new list of requesters is made only when the row count changes. Index i of this list
    // belongs to rows[i], the row's first card.
    val rowFocus = remember(rows.size) { List(rows.size) { FocusRequester() } }
    // The billboard needs both the Home tab and at least one hero item.
    val showBillboard = selectedTab == TvTab.Home && state.heroItems.isNotEmpty()
    // A tab switch clears the active row, so the new tab shows no selector until the remote moves
    // down into it.
    LaunchedEffect(selectedTab) { activeRow = -1 }

    // The hero's colour tints the screen behind the rows.
    val hero = state.heroItems.getOrNull(state.focusedHeroIndex)
    // Background art is preferred and the poster is the fallback. With no art, nothing loads and
    // the last colour stays.
    val heroArt = hero?.let { it.background ?: it.poster }
    LaunchedEffect(heroArt) {
        // Keyed on the art, so a new hero cancels a load that is still running. The old tint stays
        // until the loader writes a new one.
        if (heroArt != null) withContext(Dispatchers.IO) { TvHomeScreenLoadHeroAmbientColor(context, heroArt, ambientColor) }
    }
    // The shown hero's preview starts by itself (when "Autoplay previews" is on).
    LaunchedEffect(hero, showBillboard) { if (showBillboard && hero != null) trailerVm.loadBillboardTrailer(hero) }

    // Card clicks from every row and the billboard come through here. fromCw decides between
    // opening details and resuming.
    fun open(item: ContentItem, fromCw: Boolean) {
        // Outside Continue Watching, a click always opens details with season and episode 0.
        if (!fromCw) {
            onContentClick(item.type, item.id, 0, 0)
            return
        }
        // The newest history entry of the title: an episode id is "imdbId:season:episode".
        val entry: WatchHistoryEntity? = watchHistory
            .filter { it.id == item.id || it.id.substringBefore(':') == item.id.substringBefore(':') }
            .maxByOrNull { it.lastWatchedAt }
        when {
            // An entry with a stream URL or an info hash resumes that exact source under the
            // entry's own id. For example, history "tt9:2:5" matches item "tt9" by the part before
            // ':'.
            entry != null && (!entry.streamUrl.isNullOrEmpty() || !entry.infoHash.isNullOrEmpty()) ->
                onResume(item.type, entry.id, entry.streamUrl, entry.infoHash)
            // An entry with no source opens details of the base id with the entry's season and
            // episode: "tt9:2:5" opens "tt9", season 2, episode 5. With no entry at all, details
            // open at 0, 0.
            entry != null -> onContentClick(item.type, entry.id.substringBefore(':'), entry.season, entry.episode)
            else -> onContentClick(item.type, item.id, 0, 0)
        }
    }

    // The row is brought on screen (after the billboard, if shown), then takes focus itself once it is active.
    val rowsStart by rememberUpdatedState(if (showBillboard) 1 else 0)
    // The billboard is LazyColumn item 0 when it is shown, so row index 0 scrolls to item 1. The
    // row is marked active only after the scroll, so it is composed when it takes focus.
    fun focusRow(index: Int) {
        scope.launch {
            listState.scrollToItem(index + rowsStart)
            activeRow = index
        }
    }

    // A kids profile whose account has a PIN opens the menu or the profile picker only after the PIN.
    val pinHash = (pinState as? KidsPinState.Known)?.hash
    // Read when the menu or the avatar is pressed: the handlers below are made once, before the profile and PIN are known.
    val pinGated by rememberUpdatedState(isKids && !pinHash.isNullOrBlank())
    // Closing never asks for the PIN, because the gate is checked only while the menu is closed.
    // For example, on a kids profile with a PIN and no pass yet, the gate opens and the menu stays
    // shut.
    fun toggleMenu() {
        pinForSwitch = false
        if (!menuOpen && pinGated && !pinPassed) pinGateOpen = true else menuOpen = !menuOpen
    }
    // pinForSwitch set to true makes a correct PIN lead to the profile picker instead of the menu.
    fun switchProfile() {
        pinForSwitch = true
        if (pinGated && !pinPassed) pinGateOpen = true else onSwitchProfile()
    }

    // The tint is drawn over the base background as a gradient from the hero colour at the top to
    // transparent.
    val ambient = ambientColor.value
    Box(
        modifier
            .fillMaxSize()
            .background(TvColors.Background)
            .let { if (ambient != null) it.background(Brush.verticalGradient(listOf(ambient, Color.Transparent))) else it },
    ) {
        // On this tab the rows are empty and there is no billboard, so the list drawn after the
        // guide holds nothing, and the top bar is drawn over both.
        if (selectedTab == TvTab.LiveTV) {
            val liveModel: LiveGuideViewModel = hiltViewModel()
            LiveTvTenFootPage(
                model = liveModel,
                slots = FlavorIptv.liveSlots(),
                isTvLayout = true,
                entryRequester = liveEntryFocus,
                onBack = { runCatching { tabsFocus.requestFocus() } },
                onOpenExternal = onPremiumUnlock,
                topInset = 72.dp,
            )
            PageTour(PAGE_LIVETV, TourDevice.TV, remember { tvLiveTvTourSteps() })
        }
        // The top padding leaves room for the 72 dp top bar drawn over the list, the same inset
        // the Live TV guide gets.
        LazyColumn(
            Modifier.fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(top = 72.dp, bottom = 48.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            if (showBillboard) {
                item {
                    // Play checks only the history id's part before ':' against the whole item id.
                    // With no match, it resumes with a null stream and info hash. Down does
                    // nothing when the tab has no rows.
                    TvBillboard(
                        items = state.heroItems,
                        // Play resumes the title as Continue Watching does, else plays it from the add-ons' streams.
                        onItemSelected = { item ->
                            if (watchHistory.any { it.id.substringBefore(':') == item.id }) open(item, fromCw = true)
                            else onResume(item.type, item.id, null, null)
                        },
                        onItemClick = { open(it, fromCw = false) },
                        playFocusRequester = billboardFocus,
                        onDownPressed = { if (rows.isNotEmpty()) focusRow(0) },
                        onUpPressed = { runCatching { tabsFocus.requestFocus() } },
                        onIndexChanged = homeViewModel::onHeroFocus,
                        trailerUrl = trailer.videoUrl,
                        onTrailerEnded = trailerVm::onBillboardTrailerEnded,
                        content = state.localizedTitles,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
            // Rows are keyed by title, so titles must be distinct within a tab: LazyColumn
            // requires unique keys.
            itemsIndexed(rows, key = { _, row -> row.title }) { index, row ->
                val isCw = selectedTab == TvTab.Home && row.title == cwTitle && index == 0
                // isCw holds only for the first row on Home that carries the Continue Watching
                // title, so only that row gets a long press. A premium card goes to
                // onPremiumUnlock instead of open. A null focused item does not clear activeRow.
                TvContentRowSection(
                    row = row,
                    isActive = activeRow == index,
                    onCardClick = { item ->
                        if (item.contentSource == "premium") onPremiumUnlock(item.id) else open(item, isCw)
                    },
                    onCardLongClick = if (isCw) { item -> cwToRemove = item } else null,
                    onLoadMore = { homeViewModel.loadMoreForRow(row.title) },
                    onFocusedItemChange = { if (it != null) activeRow = index },
                    firstCardFocusRequester = rowFocus[index],
                    onNavigateUp = {
                        when {
                            // From any row but the first, Up moves to the row above.
                            index > 0 -> focusRow(index - 1)
                            // From the first row, Up scrolls the billboard back into view before
                            // asking it for focus, which is why this runs in a coroutine. With no
                            // billboard, Up goes to the tabs. The last row gets no Down handler.
                            showBillboard -> scope.launch { activeRow = -1; listState.scrollToItem(0); runCatching { billboardFocus.requestFocus() } }
                            else -> { activeRow = -1; runCatching { tabsFocus.requestFocus() } }
                        }
                    },
                    onNavigateDown = if (index < rows.lastIndex) { { focusRow(index + 1) } } else null,
                    isFirstRow = index == 0,
                    isContinueWatching = isCw,
                    selectorTrailerVideoUrl = trailer.selectorVideoUrl,
                    selectorTrailerAudioUrl = trailer.selectorAudioUrl,
                    onLoadSelectorTrailer = trailerVm::loadSelectorTrailer,
                    onClearSelectorTrailer = trailerVm::clearSelectorTrailer,
                    lifecyclePaused = lifecyclePaused,
                    localizedContent = state.localizedTitles,
                    modifier = if (isCw) Modifier.tourTarget(TOUR_CW) else Modifier,
                )
            }
        }

        // The bar is drawn after the list, so it sits on top of it.
        TvTopNavBar(
            selectedTab = selectedTab,
            onTabSelected = onTabSelected,
            onSearchClick = onSearch,
            focusRequester = tabsFocus,
            menuFocusRequester = menuFocus,
            dropdownExpanded = menuOpen,
            onDownPressed = {
                when {
                    // Down goes, in order of priority, to the Live TV guide, then the billboard,
                    // then the first row. With none of them, nothing happens.
                    selectedTab == TvTab.LiveTV -> runCatching { liveEntryFocus.requestFocus() }
                    showBillboard -> runCatching { billboardFocus.requestFocus() }
                    rows.isNotEmpty() -> focusRow(0)
                }
            },
            onDropdownClick = ::toggleMenu,
            searchFocusRequester = searchFocus,
            profile = activeProfile,
            onProfileClick = ::switchProfile,
            visibleTabs = visibleTabs,
            modifier = Modifier.fillMaxWidth().align(Alignment.TopCenter),
        )
        FlavorVpn.Banner()

        // Every action in the panel closes the panel before it runs the caller's callback.
        if (menuOpen) {
            Box(Modifier.align(Alignment.TopEnd).fillMaxHeight()) {
                TvHomeSidePanel(
                    onSwitchProfile = { menuOpen = false; onSwitchProfile() },
                    onEditProfile = { menuOpen = false; onEditProfile() },
                    onDevices = { menuOpen = false; onDevices() },
                    onClose = {
                        menuOpen = false
                        // The panel keeps the focus inside it while shown: the menu entry takes it once the panel has gone.
                        scope.launch { withFrameNanos { }; runCatching { menuFocus.requestFocus() } }
                    },
                )
            }
        }

        // The gate is drawn only while a hash is known. onPassed records the pass, then runs
        // whichever action pinForSwitch saved.
        if (pinGateOpen && pinHash != null) {
            KidsPinGate(
                expectedHash = pinHash,
                lock = kidsLockVm,
                onPassed = { pinGateOpen = false; pinPassed = true; if (pinForSwitch) onSwitchProfile() else menuOpen = true },
                onDismiss = { pinGateOpen = false },
            )
        }

        // confirmFR is remembered inside this block, so each appearance of the dialog gets its own
        // requester. The cancel button's key handler is given that requester.
        cwToRemove?.let { item ->
            val confirmFR = remember { FocusRequester() }
            AlertDialog(
                onDismissRequest = { cwToRemove = null },
                title = { Text(stringResource(R.string.cw_remove_title)) },
                text = { Text(stringResource(R.string.cw_remove_body, item.name)) },
                confirmButton = {
                    TextButton(
                        onClick = {
                            homeViewModel.excludeFromCw(item.id)
                            cwToRemove = null
                        },
                        modifier = Modifier.focusRequester(confirmFR),
                    ) { Text(stringResource(R.string.cw_remove_confirm)) }
                },
                dismissButton = {
                    TextButton(
                        onClick = { cwToRemove = null },
                        modifier = Modifier.onKeyEvent(CwRemoveDialogConfirmKey(confirmFR)),
                    ) { Text(stringResource(R.string.cw_remove_cancel)) }
                },
            )
        }
    }
    // The tours are placed outside the Box. The Home steps are rebuilt when isKids changes and
    // wait until loading ends.
    when (selectedTab) {
        TvTab.Home -> PageTour(PAGE_HOME, TourDevice.TV, remember(isKids) { tvHomeTourSteps(isKids) }, pageDataReady = !state.isLoading)
        TvTab.MyStuff -> PageTour(PAGE_MYSTUFF, TourDevice.TV, remember { tvMyStuffTourSteps() })
        else -> Unit
    }
}

/**
 * The kids PIN asked before leaving the kids profile's rows: every key but Back stays in the gate.
 * A forgotten PIN is set anew after the account's password.
 */
@Composable
private fun KidsPinGate(expectedHash: String, lock: KidsLockViewModel, onPassed: () -> Unit, onDismiss: () -> Unit) {
    // While forgot is true, the gate's Back handler is off, so Back reaches the forgot-PIN dialog
    // instead of dismissing the gate.
    var forgot by remember { mutableStateOf(false) }
    // Clearing every focus exit keeps focus inside the gate, so the D-pad cannot reach the screen
    // behind it.
    Box(
        Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.85f)).onKeyEvent(KidsPinGateKeyFilter)
            .focusProperties { onExit = { cancelFocusChange() } }.focusGroup(),
        contentAlignment = Alignment.Center,
    ) {
        // The pad gets the stored hash as expectedPin and the lock's hashOf as encode. Only a
        // Correct result passes; any other result leaves the gate open.
        TvPinEntryPad(
            mode = PinEntryMode.VERIFY,
            expectedPin = expectedHash,
            onResult = { if (it == PinEntryResult.Correct) onPassed() },
            onForgot = { forgot = true },
            encode = lock::hashOf,
        )
    }
    BackHandler(enabled = !forgot) { onDismiss() }
    // getOrThrow turns a failed setPin into an exception inside the dialog's callback. A success
    // passes the gate directly, with no second PIN entry.
    if (forgot) {
        ForgotPinDialog(
            verifyPassword = lock::verifyPassword,
            onSetNewPin = { lock.setPin(it).getOrThrow() },
            onSuccess = onPassed,
            onDismiss = { forgot = false },
        )
    }
}
