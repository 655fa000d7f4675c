package com.norteren.doevstream.tv.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.norteren.doevstream.core.database.entity.WatchHistoryEntity
import com.norteren.doevstream.core.ui.model.ContentItem
import com.norteren.doevstream.feature.home.HomeContentRow
import com.norteren.doevstream.feature.home.HomeViewModel
import com.norteren.doevstream.tv.R
import com.norteren.doevstream.tv.ui.components.tvClickable
import com.norteren.doevstream.tv.ui.profile.ProfileSelectorViewModel
import com.norteren.doevstream.tv.ui.theme.TvColors

/**
 * The hub: the top bar with the tabs, the billboard of the home tab, and the rows of the selected
 * tab (Home: Continue Watching then the catalog rows; Shows and Movies: the rows of that type;
 * Adult and My Stuff: the rows their view models give, My Stuff after My List). The menu of the
 * top bar leads to switching or editing the profile and to the devices list. A long press on a
 * Continue Watching card asks to remove it from the row.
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
    val state by homeViewModel.state.collectAsState()
    val continueWatching by homeViewModel.continueWatching.collectAsState()
    val myList by homeViewModel.myList.collectAsState()
    val watchHistory by homeViewModel.watchHistory.collectAsState()
    val profileVm: ProfileSelectorViewModel = hiltViewModel()
    val profiles by profileVm.state.collectAsState()
    val activeProfileId by profileVm.activeProfileId.collectAsState(initial = null)
    val activeProfile = profiles.profiles.firstOrNull { it.id == activeProfileId }

    val tabsFocus = remember { FocusRequester() }
    val menuFocus = remember { FocusRequester() }
    val searchFocus = remember { FocusRequester() }
    var menuOpen by remember { mutableStateOf(false) }
    var cwToRemove by remember { mutableStateOf<ContentItem?>(null) }
    var activeRow by remember { mutableIntStateOf(0) }

    // Back from search lands on the tabs again.
    LaunchedEffect(returnedFromSearch) {
        if (returnedFromSearch) {
            runCatching { tabsFocus.requestFocus() }
            onReturnedFromSearchHandled()
        }
    }

    val cwTitle = stringResource(R.string.row_continue_watching)
    val myListTitle = stringResource(R.string.home_my_list)
    val rows: List<HomeContentRow> = when (selectedTab) {
        TvTab.Home -> listOfNotNull(
            HomeContentRow(cwTitle, continueWatching).takeIf { continueWatching.isNotEmpty() },
        ) + state.rows
        TvTab.Shows -> state.rows.filter { it.type == "series" }
        TvTab.Movies -> state.rows.filter { it.type == "movie" }
        TvTab.LiveTV -> state.rows.filter { it.type == "tv" || it.type == "channel" }
        TvTab.Adult -> adultRows
        TvTab.MyStuff -> listOf(
            HomeContentRow(
                myListTitle,
                myList.map { ContentItem(id = it.id, type = it.type, name = it.name, poster = it.poster, background = it.background) },
                canLoadMore = false,
            ),
        ) + addonRows
    }

    fun open(item: ContentItem, fromCw: Boolean) {
        if (!fromCw) {
            onContentClick(item.type, item.id, 0, 0)
            return
        }
        // The newest history entry of the title: an episode id is "imdbId:season:episode".
        val entry: WatchHistoryEntity? = watchHistory
            .filter { it.id == item.id || it.id.substringBefore(':') == item.id.substringBefore(':') }
            .maxByOrNull { it.lastWatchedAt }
        when {
            entry != null && (!entry.streamUrl.isNullOrEmpty() || !entry.infoHash.isNullOrEmpty()) ->
                onResume(item.type, entry.id, entry.streamUrl, entry.infoHash)
            entry != null -> onContentClick(item.type, entry.id.substringBefore(':'), entry.season, entry.episode)
            else -> onContentClick(item.type, item.id, 0, 0)
        }
    }

    Box(modifier.fillMaxSize().background(TvColors.Background)) {
        LazyColumn(
            Modifier.fillMaxSize(),
            contentPadding = PaddingValues(top = 72.dp, bottom = 48.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            if (selectedTab == TvTab.Home && state.heroItems.isNotEmpty()) {
                item {
                    TvBillboard(
                        items = state.heroItems,
                        onItemSelected = { },
                        onItemClick = { open(it, fromCw = false) },
                        onIndexChanged = homeViewModel::onHeroFocus,
                        content = state.localizedTitles,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
            itemsIndexed(rows, key = { _, row -> row.title }) { index, row ->
                val isCw = selectedTab == TvTab.Home && row.title == cwTitle && index == 0
                TvContentRowSection(
                    row = row,
                    isActive = activeRow == index,
                    onCardClick = { item ->
                        if (item.contentSource == "premium") onPremiumUnlock(item.id) else open(item, isCw)
                    },
                    onCardLongClick = if (isCw) { item -> cwToRemove = item } else null,
                    onLoadMore = { homeViewModel.loadMoreForRow(row.title) },
                    onFocusedItemChange = { if (it != null) activeRow = index },
                    isFirstRow = index == 0,
                    isContinueWatching = isCw,
                    localizedContent = state.localizedTitles,
                )
            }
        }

        TvTopNavBar(
            selectedTab = selectedTab,
            onTabSelected = onTabSelected,
            onSearchClick = onSearch,
            focusRequester = tabsFocus,
            menuFocusRequester = menuFocus,
            dropdownExpanded = menuOpen,
            onDropdownClick = { menuOpen = !menuOpen },
            searchFocusRequester = searchFocus,
            profile = activeProfile,
            onProfileClick = onSwitchProfile,
            visibleTabs = visibleTabs,
            modifier = Modifier.fillMaxWidth().align(Alignment.TopCenter),
        )

        if (menuOpen) {
            Column(
                Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 64.dp, end = 32.dp)
                    .background(TvColors.SurfaceCard, RoundedCornerShape(12.dp))
                    .padding(8.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                MenuEntry(stringResource(R.string.profile_return_to_selector)) { menuOpen = false; onSwitchProfile() }
                MenuEntry(stringResource(R.string.tv_profile_edit_title)) { menuOpen = false; onEditProfile() }
                MenuEntry(stringResource(R.string.devices_manage_button)) { menuOpen = false; onDevices() }
            }
        }

        cwToRemove?.let { item ->
            AlertDialog(
                onDismissRequest = { cwToRemove = null },
                title = { Text(stringResource(R.string.cw_remove_title)) },
                text = { Text(stringResource(R.string.cw_remove_body, item.name)) },
                confirmButton = {
                    TextButton(onClick = {
                        homeViewModel.excludeFromCw(item.id)
                        cwToRemove = null
                    }) { Text(stringResource(R.string.cw_remove_confirm)) }
                },
                dismissButton = {
                    TextButton(onClick = { cwToRemove = null }) { Text(stringResource(R.string.cw_remove_cancel)) }
                },
            )
        }
    }
}

@Composable
private fun MenuEntry(label: String, onClick: () -> Unit) {
    var focused by remember { mutableStateOf(false) }
    Row(
        Modifier
            .background(if (focused) TvColors.PlayFill else TvColors.SurfaceCard, RoundedCornerShape(8.dp))
            .tvClickable(onClick = onClick, onFocusChanged = { focused = it })
            .padding(horizontal = 16.dp, vertical = 10.dp),
    ) {
        Text(label, color = if (focused) TvColors.PlayText else TvColors.TextPrimary, fontSize = 16.sp)
    }
}
