/*
 * Builds the TV home screen's top bar as Compose UI: a profile badge, a connection indicator, a
 * search button beside a row of tabs, and a menu logo with a dropdown arrow. TvTopNavBar keeps
 * local focus state: whether the tab row has focus, which tab holds focus, whether search is
 * focused and whether the logo is focused. That state drives the highlighting in TvNavBarTab and
 * the animated glow on the logo. Focus comes in through caller-supplied FocusRequesters, and the
 * main one is attached only to the selected tab. D-pad down presses and clicks go out through the
 * callbacks; focusing a tab selects it, and holding focus on search for a second opens it.
 */
package com.norteren.doevstream.tv.ui.home

import android.view.KeyEvent
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norteren.doevstream.core.supabase.RemoteWatchProfile
import com.norteren.doevstream.core.ui.R
import com.norteren.doevstream.core.ui.tour.tourTarget
import com.norteren.doevstream.tv.ui.components.tvClickable
import com.norteren.doevstream.tv.vpn.FlavorVpn
import kotlinx.coroutines.delay

/**
 * Top navigation bar of the TV home screen: profile badge on the left,
 * search button and tabs in the middle, menu logo with dropdown arrow on the right.
 */
@Composable
fun TvTopNavBar(
    selectedTab: TvTab,
    onTabSelected: (TvTab) -> Unit,
    onSearchClick: () -> Unit = {},
    focusRequester: FocusRequester,
    menuFocusRequester: FocusRequester,
    dropdownExpanded: Boolean = false,
    onDownPressed: () -> Unit = {},
    onDropdownClick: () -> Unit = {},
    onTabsFocused: () -> Unit = {},
    onDropdownDownPressed: () -> Unit = {},
    navigationLocked: Boolean = false,
    suppressSelectionHighlight: Boolean = false,
    requestInitialFocus: Boolean = true,
    searchFocusRequester: FocusRequester? = null,
    onFocusChanged: (Boolean) -> Unit = {},
    onTabNavigate: ((TvTab) -> Unit)? = null,
    profile: RemoteWatchProfile? = null,
    profileExpanded: Boolean = false,
    onProfileFocused: () -> Unit = {},
    onProfileClick: () -> Unit = {},
    onProfileDownPressed: () -> Unit = {},
    profileFocusRequester: FocusRequester? = null,
    focusDisabled: Boolean = false,
    visibleTabs: List<TvTab> = TvTab.entries,
    modifier: Modifier = Modifier,
) {
    // Only the value from the first composition decides whether focus is grabbed on mount.
    val shouldRequestInitialFocus = remember { requestInitialFocus }
    // The request waits 300 ms and ignores any exception, such as one thrown when the requester is
    // not attached yet. Because focusRequester sits only on the selected tab, this focuses that
    // tab.
    if (shouldRequestInitialFocus) {
        LaunchedEffect(Unit) {
            delay(300)
            try { focusRequester.requestFocus() } catch (_: Exception) {}
        }
    }

    // True while the search button or any tab has focus; each tab gets it as rowFocused.
    var tabsRowFocused by remember { mutableStateOf(false) }
    // The tab that currently has focus, or null once focus leaves all tabs; the effect below reads
    // it.
    var focusedTab by remember { mutableStateOf<TvTab?>(null) }

    // When another tab holds focus and no navigate handler is set, move focus back to the selected tab.
    LaunchedEffect(selectedTab, focusedTab) {
        val current = focusedTab
        // Skipped when onTabNavigate is set, so with a navigate handler a focused tab may differ
        // from selectedTab and stay that way.
        if (current == null || onTabNavigate != null) return@LaunchedEffect
        // If selectedTab is not in visibleTabs, no tab carries focusRequester, so the request
        // could not succeed.
        if (current == selectedTab || !visibleTabs.contains(selectedTab)) return@LaunchedEffect
        // A change to selectedTab or focusedTab restarts this effect and cancels the pending
        // delay, so only the last change in a quick burst moves focus.
        delay(50)
        try { focusRequester.requestFocus() } catch (_: Exception) {}
    }

    // Without a caller-supplied requester, the badge uses one kept locally so it still has a
    // stable requester.
    val badgeFocusRequester = profileFocusRequester ?: remember { FocusRequester() }

    // hasFocus is true when any child has focus, so onFocusChanged reports whether focus is
    // anywhere inside the bar.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(52.dp)
            .padding(start = 32.dp, top = 8.dp, end = 32.dp)
            .onFocusChanged { focusState -> onFocusChanged(focusState.hasFocus) },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(
            modifier = Modifier
                .padding(start = 8.dp)
                .tourTarget("tv_home_profiles"),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Arguments are positional. The focus lambda forwards only gains of focus, so
            // onProfileFocused never fires on a loss.
            TvProfileBadge(
                profile,
                profileExpanded,
                navigationLocked,
                onProfileClick,
                { focused -> if (focused) onProfileFocused() },
                badgeFocusRequester,
                onProfileDownPressed,
                focusDisabled,
            )
        }

        FlavorVpn.Indicator(Modifier.padding(start = 6.dp))

        // This spacer and the one after the tab row split the spare width equally, which centres
        // the tabs between the badge and the menu.
        Spacer(Modifier.weight(1f))

        Row(
            modifier = Modifier
                .tourTarget("tv_home_tabs")
                .onFocusChanged { focusState ->
                    tabsRowFocused = focusState.hasFocus
                    // The search button is a child of this row, so focusing it also sets
                    // tabsRowFocused and calls onTabsFocused.
                    if (focusState.hasFocus) onTabsFocused()
                },
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Declared inside the row so that both the search button and every tab read it; tabs
            // hide the selected background while it is true.
            var searchFocused by remember { mutableStateOf(false) }

            // Keeping focus on the search button for a second opens search.
            LaunchedEffect(searchFocused) {
                // When focus leaves before 1000 ms, the key turns false, the effect restarts and
                // the delay is cancelled, so search opens only after a full second of focus.
                if (searchFocused) {
                    delay(1000)
                    onSearchClick()
                }
            }

            // While navigationLocked is set, focus changes are not recorded in searchFocused, so
            // the auto-open timer cannot start.
            TvSearchButton(
                onClick = onSearchClick,
                onDownPressed = onDownPressed,
                onFocusChanged = { focused -> if (!navigationLocked) searchFocused = focused },
                focusRequester = searchFocusRequester,
                focusDisabled = focusDisabled,
            )

            // The when is an expression over the enum, so every TvTab entry must have a label
            // branch.
            visibleTabs.forEach { tab ->
                val label = when (tab) {
                    TvTab.Home -> stringResource(com.norteren.doevstream.tv.R.string.tv_nav_home)
                    TvTab.Shows -> stringResource(com.norteren.doevstream.tv.R.string.tv_nav_shows)
                    TvTab.Movies -> stringResource(com.norteren.doevstream.tv.R.string.tv_nav_movies)
                    TvTab.LiveTV -> stringResource(com.norteren.doevstream.tv.R.string.tv_nav_live_tv)
                    TvTab.Adult -> stringResource(com.norteren.doevstream.tv.R.string.tv_nav_adult)
                    TvTab.MyStuff -> stringResource(com.norteren.doevstream.tv.R.string.tv_nav_my_stuff)
                }
                // Only the Live TV tab gets its own tour target; the others use a plain Modifier.
                Box(
                    modifier = if (tab == TvTab.LiveTV) Modifier.tourTarget("tv_home_livetv") else Modifier,
                ) {
                    // focusRequester goes only to the selected tab, so requesting it always lands
                    // on the current selection.
                    TvNavBarTab(
                        label = label,
                        selected = selectedTab == tab,
                        rowFocused = tabsRowFocused,
                        locked = navigationLocked,
                        searchFocused = searchFocused,
                        suppressHighlight = suppressSelectionHighlight,
                        onSelect = { onTabSelected(tab) },
                        onNavigate = if (onTabNavigate != null) {
                            { onTabNavigate(tab) }
                        } else {
                            null
                        },
                        onDownPressed = onDownPressed,
                        focusDisabled = focusDisabled,
                        focusRequester = if (tab == selectedTab) focusRequester else null,
                        onFocusChanged = { focused ->
                            if (focused) {
                                // Setting on gain and clearing only when the losing tab is still
                                // recorded keeps the value right in either event order. For
                                // example, if B gains focus before A reports its loss, A's loss
                                // leaves B in place.
                                focusedTab = tab
                            } else if (focusedTab == tab) {
                                focusedTab = null
                            }
                        },
                    )
                }
            }
        }

        Spacer(Modifier.weight(1f))

        // Focus on the menu logo drives the animated border, highlight and halo below.
        var logoFocused by remember { mutableStateOf(false) }
        // Eases from 0 to 1 over 220 ms on focus and back on loss, so alphas change smoothly.
        val logoFocus by animateFloatAsState(
            targetValue = if (logoFocused) 1f else 0f,
            animationSpec = tween(220, easing = FastOutSlowInEasing),
            label = "logoFocus",
        )
        // Linear blend from 0.22 unfocused to 0.45 focused; at logoFocus 0.5 it gives 0.22 + 0.23
        // × 0.5 = 0.335.
        val highlightAlpha = 0.22f + (0.45f - 0.22f) * logoFocus
        // Blend from 0.55 to 0.95, the top stop of the logo's border gradient.
        val borderAlpha = 0.55f + (0.95f - 0.55f) * logoFocus
        // Only while focused and focus is enabled does a transition swing between 0.85 and 1 every
        // 1800 ms, reversing each cycle; otherwise pulse is a steady 1.
        val pulse = if (logoFocused && !focusDisabled) {
            rememberInfiniteTransition(label = "logoPulse").animateFloat(
                initialValue = 0.85f,
                targetValue = 1f,
                animationSpec = infiniteRepeatable(tween(1800, easing = FastOutSlowInEasing), RepeatMode.Reverse),
                label = "pulse",
            ).value
        } else {
            1f
        }
        // With no focus glow is 0 and the halo is invisible. When fully focused at the bottom of
        // the pulse, the centre stop has alpha 0.55 × 0.85 = 0.4675.
        val glow = logoFocus * pulse

        // Focus is never allowed while navigation is locked. While focus is disabled, the menu is
        // focusable only with the dropdown open; for example, focusDisabled true with
        // dropdownExpanded false gives canFocus false.
        Column(
            modifier = Modifier
                .padding(end = 8.dp)
                .tourTarget("tv_home_menu")
                // While focus is disabled the menu stays reachable only with its dropdown open.
                .focusProperties { canFocus = !navigationLocked && (!focusDisabled || dropdownExpanded) }
                .focusRequester(menuFocusRequester)
                .onKeyEvent { event ->
                    if (event.nativeKeyEvent.action == KeyEvent.ACTION_DOWN &&
                        event.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                    ) {
                        // Only the key-down of D-pad down is consumed. Its key-up and every other
                        // key return false and pass on.
                        onDropdownDownPressed()
                        true
                    } else {
                        false
                    }
                }
                .tvClickable(
                    onClick = { onDropdownClick() },
                    onFocusChanged = { focused -> logoFocused = focused },
                ),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                modifier = Modifier
                    .padding(horizontal = 8.dp)
                    .drawBehind {
                        // drawBehind comes after the horizontal padding and before the inner 8 dp
                        // padding, so it measures the 32 dp logo plus 8 dp on each side, 48 dp in
                        // all.
                        val center = Offset(size.width / 2f, size.height / 2f)
                        // For that 48 dp box the radius is 0.85 × 48 = 40.8 dp, so the halo
                        // spreads past the box edges.
                        val radius = size.minDimension * 0.85f
                        drawCircle(
                            brush = Brush.radialGradient(
                                0f to Color(0xFFB8D4FF).copy(alpha = 0.55f * glow),
                                0.5f to Color(0xFF6FA8FF).copy(alpha = glow * 0.2f),
                                1f to Color.Transparent,
                                center = center,
                                radius = radius,
                            ),
                            radius = radius,
                            center = center,
                        )
                    }
                    .padding(8.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The background is already drawn with the rounded shape; the clip after it keeps
                // the image and overlays inside the 10 dp corners.
                Box(
                    modifier = Modifier
                        .size(32.dp)
                        .background(
                            Brush.verticalGradient(
                                0f to Color.White.copy(alpha = borderAlpha),
                                0.5f to Color.White.copy(alpha = 0.18f),
                                1f to Color.White.copy(alpha = 0.3f),
                            ),
                            RoundedCornerShape(10.dp),
                        )
                        .clip(RoundedCornerShape(10.dp)),
                ) {
                    Image(
                        painter = painterResource(com.norteren.doevstream.tv.R.drawable.ds_icon),
                        contentDescription = "Vantage",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                    // Top-down sheen whose top alpha follows highlightAlpha, so it brightens as
                    // the logo gains focus.
                    Box(
                        Modifier
                            .fillMaxSize()
                            .background(
                                Brush.verticalGradient(
                                    0f to Color.White.copy(alpha = highlightAlpha),
                                    0.45f to Color.White.copy(alpha = 0.06f),
                                    1f to Color.Transparent,
                                ),
                            ),
                    )
                    // Diagonal shine across the logo.
                    Box(
                        Modifier
                            .fillMaxSize()
                            .drawBehind {
                                drawRect(
                                    brush = Brush.linearGradient(
                                        0f to Color.Transparent,
                                        0.35f to Color.White.copy(alpha = 0.18f),
                                        0.45f to Color.White.copy(alpha = 0f),
                                        1f to Color.Transparent,
                                        start = Offset.Zero,
                                        end = Offset(size.width, size.height),
                                    ),
                                )
                            },
                    )
                }
            }
            // Points up while the dropdown is expanded and down otherwise.
            Icon(
                imageVector = if (dropdownExpanded) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                contentDescription = null,
                modifier = Modifier.size(12.dp),
                tint = Color.White.copy(alpha = 0.6f),
            )
        }
    }
}

/**
 * One tab label. Focusing it selects the tab; D-pad down goes to onDownPressed. When onNavigate is
 * set, centre or enter goes to onNavigate on key-up. All visual emphasis comes from its own focus
 * plus the row and search state passed in.
 */
@Composable
private fun TvNavBarTab(
    label: String,
    selected: Boolean,
    rowFocused: Boolean,
    locked: Boolean = false,
    searchFocused: Boolean = false,
    suppressHighlight: Boolean = false,
    onSelect: () -> Unit,
    onNavigate: (() -> Unit)? = null,
    onDownPressed: () -> Unit = {},
    focusDisabled: Boolean = false,
    focusRequester: FocusRequester? = null,
    onFocusChanged: (Boolean) -> Unit = {},
    modifier: Modifier = Modifier,
) {
    var isFocused by remember { mutableStateOf(false) }
    // The selected tab stays emphasized while focus is elsewhere in the tab row.
    val highlighted = selected && rowFocused
    // Controls the text style: white, bold, 18 sp when emphasized, otherwise faded, normal weight
    // and 13 sp.
    val emphasized = isFocused || highlighted
    // The pill shows on the focused tab, or on the selected tab while the row has focus. For
    // example, when search is focused, the selected tab keeps bold text but loses its pill.
    val showBackground = isFocused || (highlighted && !searchFocused && !suppressHighlight)

    // Focus is allowed unless focusDisabled; the requester is attached only when one is given.
    Box(
        modifier = modifier
            .focusProperties { canFocus = !focusDisabled }
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .onPreviewKeyEvent { event ->
                val native = event.nativeKeyEvent
                // The preview handler runs before tvClickable and does not check locked, so down
                // presses are forwarded even while locked.
                if (native.action == KeyEvent.ACTION_DOWN && native.keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    onDownPressed()
                    true
                } else if (onNavigate != null && native.action == KeyEvent.ACTION_UP &&
                    (native.keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                        native.keyCode == KeyEvent.KEYCODE_ENTER ||
                        native.keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)
                ) {
                    onNavigate()
                    true
                } else {
                    false
                }
            }
            .tvClickable(
                onClick = {
                    if (!locked) {
                        // Ignored when locked; otherwise a navigate handler takes priority over
                        // plain selection.
                        if (onNavigate != null) onNavigate() else onSelect()
                    }
                },
                onFocusChanged = { focused ->
                    if (!locked) {
                        // While locked, focus changes neither update the highlight nor reach the
                        // parent, and they do not select the tab.
                        isFocused = focused
                        onFocusChanged(focused)
                        // Focusing a tab selects it.
                        if (focused) onSelect()
                    }
                },
            ),
    ) {
        // The pill fills the Box behind the text because it is drawn first.
        if (showBackground) {
            Box(
                Modifier
                    .matchParentSize()
                    .background(Color.White.copy(alpha = 0.18f), CircleShape),
            )
        }
        Text(
            text = label,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 5.dp),
            color = if (emphasized) Color.White else Color.White.copy(alpha = 0.6f),
            fontSize = if (emphasized) 18.sp else 13.sp,
            fontWeight = if (emphasized) FontWeight.Bold else FontWeight.Normal,
        )
    }
}

/**
 * A 36 dp round search button. It shows a faint fill while focused, forwards D-pad down to
 * onDownPressed and reports focus changes to the parent's auto-open timer.
 */
@Composable
private fun TvSearchButton(
    onClick: () -> Unit,
    onDownPressed: () -> Unit = {},
    onFocusChanged: (Boolean) -> Unit = {},
    focusRequester: FocusRequester? = null,
    focusDisabled: Boolean = false,
) {
    // Local copy of focus, used only for the background fill.
    var focused by remember { mutableStateOf(false) }

    Box(
        modifier = Modifier
            .size(36.dp)
            .clip(CircleShape)
            .background(if (focused) Color.White.copy(alpha = 0.15f) else Color.Transparent)
            .focusProperties { canFocus = !focusDisabled }
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .onKeyEvent { event ->
                if (event.nativeKeyEvent.action == KeyEvent.ACTION_DOWN &&
                    event.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                ) {
                    onDownPressed()
                    true
                } else {
                    false
                }
            }
            .tvClickable(
                onClick = onClick,
                onFocusChanged = { isFocused ->
                    focused = isFocused
                    onFocusChanged(isFocused)
                },
            ),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = stringResource(R.string.common_search),
            modifier = Modifier.size(24.dp),
            tint = Color.White,
        )
    }
}
