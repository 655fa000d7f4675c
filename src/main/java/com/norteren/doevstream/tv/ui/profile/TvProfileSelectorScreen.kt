/*
 * Draws the TV profile picker: tiles come from ProfileSelectorViewModel state, with an add tile
 * while fewer than five profiles exist and a retry button when loading fails. Clicking a tile goes
 * through requestProfileEntry, which either selects the profile at once or opens a full-screen PIN
 * overlay. The overlay is a two-step set-and-confirm flow that saves the PIN through
 * KidsLockViewModel and then selects the kid profile. Moving between tiles uses FocusRequester
 * lists indexed like the profile list. A shared focusIndex decides which row draws enlarged with
 * its name. Back closes the overlay before leaving the screen.
 */
package com.norteren.doevstream.tv.ui.profile

import android.graphics.Color
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.norteren.doevstream.core.supabase.RemoteWatchProfile
import com.norteren.doevstream.core.ui.avatar.ProfileAvatars
import com.norteren.doevstream.core.ui.components.BackdropLayers
import com.norteren.doevstream.core.ui.tour.PageTour
import com.norteren.doevstream.core.ui.tour.TourDevice
import com.norteren.doevstream.core.ui.tour.tourTarget
import com.norteren.doevstream.tv.R
import com.norteren.doevstream.tv.ui.components.PinEntryMode
import com.norteren.doevstream.tv.ui.components.TvPinEntryPad
import com.norteren.doevstream.tv.ui.components.tvClickable
import com.norteren.doevstream.tv.ui.home.tvProfilesTourSteps
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Holds all overlay and focus state locally, while profile data and PIN storage live in two Hilt
 * view models; the callbacks hand navigation back to the caller.
 */
@Composable
fun TvProfileSelectorScreen(
    onProfileSelected: () -> Unit,
    onAddProfile: () -> Unit,
    onEditProfile: (String) -> Unit,
    onBack: () -> Unit,
    viewModel: ProfileSelectorViewModel = hiltViewModel()
) {
    // Both error strings are resolved here during composition because stringResource is composable
    // and cannot be called inside the coroutine launched after a PIN is confirmed.
    val strPinSaveFailed = stringResource(com.norteren.doevstream.core.ui.R.string.pin_err_save)
    val strPinMismatch = stringResource(com.norteren.doevstream.core.ui.R.string.pin_err_mismatch)
    val state by viewModel.state.collectAsState()
    // A second view model, fetched from the same owner; its pinState is read only to learn whether
    // a kids PIN hash is already stored.
    val kidsLockVm: KidsLockViewModel = hiltViewModel()
    val pinState by kidsLockVm.pinState.collectAsState()
    // A non-null value both shows the PIN overlay and names the profile that will be selected once
    // a PIN is saved.
    var pendingKidsEntry by remember { mutableStateOf<RemoteWatchProfile?>(null) }
    var pinMode by remember { mutableStateOf<PinEntryMode>(PinEntryMode.SET_ENTER) }
    // Keeps the first entry so the confirm step has something to compare against.
    var pinDigits by remember { mutableStateOf("") }
    var mandatoryError by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // Back closes the PIN overlay first
    BackHandler {
        // While the overlay is open, Back only dismisses it and stays on the screen; onBack runs
        // only when no overlay is shown.
        if (pendingKidsEntry != null) pendingKidsEntry = null else onBack()
    }

    // A kids profile without a saved PIN has to set one before it can be entered
    fun requestProfileEntry(profile: RemoteWatchProfile) {
        // Any pinState other than Known yields a null hash, which counts as blank on the next
        // line, so a kids profile is sent to PIN setup until a stored hash is known.
        val hash = (pinState as? KidsPinState.Known)?.hash
        // Every opening resets mode, digits and error, so a cancelled earlier attempt never leaks
        // into the next one.
        if (profile.isKids && hash.isNullOrBlank()) {
            pinMode = PinEntryMode.SET_ENTER
            pinDigits = ""
            mandatoryError = null
            pendingKidsEntry = profile
            return
        }
        // Reached for non-kids profiles and for kids profiles whose hash is non-blank; selection
        // is handed to the view model along with the navigation callback.
        viewModel.selectProfile(profile, onProfileSelected)
    }

    // At five or more profiles, the add tile is hidden and the last tile's edit button has no
    // explicit down target.
    val atMaxProfiles = state.profiles.size >= 5

    // Pre-create focus requesters — stable across recompositions
    val editRequesters = remember(state.profiles.size) {
        List(state.profiles.size) { FocusRequester() }
    }
    val tileRequesters = remember(state.profiles.size) {
        List(state.profiles.size) { FocusRequester() }
    }
    val addRequester = remember { FocusRequester() }
    // Index of the row drawn as focused. For example, with three profiles, 0 to 2 are tiles and 3
    // is the add tile.
    var focusIndex by remember { mutableIntStateOf(0) } // 0=first tile, profiles.size=add button

    // Auto-focus first tile when profiles load
    LaunchedEffect(state.profiles.isNotEmpty()) {
        if (state.profiles.isNotEmpty()) {
            // The short wait gives the tiles time to be laid out and attached. The catch swallows
            // the exception requestFocus throws if the requester is still not attached.
            delay(200)
            try { tileRequesters[0].requestFocus() } catch (_: Exception) {}
        }
    }

    // getOrNull gives null for an empty list or an index past the end, and null is passed straight
    // to BackdropLayers.
    val backdropUrl   = state.backdrops.getOrNull(state.backdropIndex)

    Box(modifier = Modifier.fillMaxSize()) {
        BackdropLayers(backdropUrl)
        // The spinner replaces the content only when nothing has loaded yet; a reload with
        // profiles already present keeps the tiles on screen.
        if (state.isLoading && state.profiles.isEmpty()) {
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center),
                color = ComposeColor.White
            )
        } else {
            Column(
                modifier = Modifier.fillMaxSize().padding(72.dp, 32.dp, 24.dp, 16.dp)
            ) {
                // Logo
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Image(
                        painterResource(R.drawable.ic_doev_logo),
                        "DoevStream",
                        Modifier.height(72.dp),
                        contentScale = ContentScale.Fit
                    )
                    Spacer(Modifier.height(2.dp))
                    Text(
                        stringResource(R.string.profile_selector_choose_a_profile),
                        color = ComposeColor.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
                Spacer(Modifier.height(8.dp))

                // ── Profile tiles ─────────────────────────────────────────────
                Column(
                    modifier = Modifier.weight(1f).tourTarget("tv_prof_tiles"),
                    verticalArrangement = Arrangement.spacedBy(14.dp, Alignment.CenterVertically),
                ) {
                    state.profiles.forEachIndexed { index, profile ->
                        val isFirst = index == 0
                        val editModifier = if (isFirst) Modifier.tourTarget("tv_prof_edit") else Modifier
                        // maxOf clamps the first tile to itself. Index 0 maps to
                        // tileRequesters[0], and index 2 maps to tileRequesters[1].
                        val prevTile = tileRequesters[maxOf(index - 1, 0)]
                        // Picks the next tile, or the add tile when none follows and the limit is
                        // not reached, else null. With five profiles, index 4 gets null.
                        val nextTile = tileRequesters.getOrNull(index + 1) ?: if (!atMaxProfiles) addRequester else null

                        Box(modifier = editModifier) {
                            // prevTile and nextTile only steer the edit button's up and down
                            // moves; the tile itself keeps default directional focus.
                            ProfileSquareTile(
                                profile    = profile,
                                focused    = focusIndex == index,
                                editRequester = editRequesters[index],
                                tileRequester = tileRequesters[index],
                                prevTileRequester = prevTile,
                                nextTileRequester = nextTile,
                                onClick    = { requestProfileEntry(profile) },
                                onEdit = {
                                    profile.id?.let { onEditProfile(it) }
                                },
                                onFocusChanged = { focused -> if (focused) focusIndex = index }
                            )
                        }
                    }

                    // The add tile's focus index is profiles.size, one past the last tile, so it
                    // never clashes with a tile index.
                    if (!atMaxProfiles) {
                        Box(modifier = Modifier.tourTarget("tv_prof_add")) {
                            AddProfileSquareTile(
                                focused        = focusIndex == state.profiles.size,
                                focusRequester = addRequester,
                                onClick        = onAddProfile,
                                onFocusChanged = { focused -> if (focused) focusIndex = state.profiles.size }
                            )
                        }
                    }
                }

                // Page tour
                PageTour(
                    page = "tv_profiles",
                    device = TourDevice.TV,
                    steps = remember { tvProfilesTourSteps() },
                    pageDataReady = state.profiles.isNotEmpty()
                )

                // Error state
                if (state.error != null) {
                    // The error block sits below the tiles and shows whenever error is set, even
                    // if profiles are already listed.
                    Spacer(Modifier.height(16.dp))
                    Column {
                        Text(
                            stringResource(R.string.profile_selector_unable_to_load),
                            color = ComposeColor(0xFFED1C24),
                            fontSize = 18.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                        Spacer(Modifier.height(8.dp))
                        Text(
                            stringResource(R.string.profile_selector_check_connection),
                            color = ComposeColor.White.copy(alpha = 0.5f),
                            fontSize = 14.sp
                        )
                        Spacer(Modifier.height(16.dp))
                        // These remembered values live inside the conditional, so they are dropped
                        // and recreated each time the error block leaves and re-enters
                        // composition.
                        var retryFocused by remember { mutableStateOf(false) }
                        val retryRequester = remember { FocusRequester() }
                        // Retry only calls loadProfiles; the spinner appears again only if the
                        // profile list is empty at that point.
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(8.dp))
                                .background(
                                    if (retryFocused) ComposeColor.White.copy(alpha = 0.15f)
                                    else ComposeColor.White.copy(alpha = 0.06f),
                                    RoundedCornerShape(8.dp)
                                )
                                .border(if (retryFocused) 2.dp else 0.dp, ComposeColor.White, RoundedCornerShape(8.dp))
                                .focusRequester(retryRequester)
                                .tvClickable(
                                    onClick = { viewModel.loadProfiles() },
                                    onFocusChanged = { retryFocused = it }
                                )
                                .padding(horizontal = 28.dp, vertical = 12.dp),
                        ) {
                            Text(
                                stringResource(R.string.profile_selector_retry),
                                color = if (!retryFocused) ComposeColor.White.copy(alpha = 0.7f) else ComposeColor.White,
                                fontSize = 15.sp,
                                fontWeight = FontWeight.Medium
                            )
                        }
                    }
                }
            }
        }

        // ── PIN overlay for entering a kids profile ──────────────────────
        val targetKid = pendingKidsEntry
        // targetKid is a stable local copy, so the coroutine below can still select it after
        // pendingKidsEntry is cleared. The overlay is drawn after the main column with a high
        // zIndex to cover it.
        if (targetKid != null) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(ComposeColor.Black.copy(alpha = 0.92f))
                    .zIndex(30f),
                contentAlignment = Alignment.Center
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        stringResource(com.norteren.doevstream.core.ui.R.string.pin_protect_title, targetKid.name),
                        color = ComposeColor.White,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(Modifier.height(6.dp))
                    Text(
                        stringResource(com.norteren.doevstream.core.ui.R.string.pin_protect_body),
                        color = ComposeColor.White.copy(alpha = 0.6f),
                        fontSize = 13.sp
                    )
                    Spacer(Modifier.height(20.dp))

                    // Mode drives the pad's two-step flow: SET_ENTER stores the digits, and
                    // SET_CONFIRM compares them and saves.
                    TvPinEntryPad(
                        mode           = pinMode,
                        errorMessage   = mandatoryError,
                        onPinEntered   = { digits ->
                            when (pinMode) {
                                // The error is cleared here, so a mismatch message from the last
                                // round disappears once a new first entry is made.
                                PinEntryMode.SET_ENTER -> {
                                    pinDigits = digits
                                    mandatoryError = null
                                    pinMode = PinEntryMode.SET_CONFIRM
                                }
                                PinEntryMode.SET_CONFIRM -> {
                                    // Exact string comparison. "1234" then "1234" saves, while
                                    // "1234" then "1243" restarts.
                                    if (digits == pinDigits) {
                                        // Kids lock is mandatory — always save the PIN
                                        scope.launch {
                                            // setPin returns a Result. On failure the overlay
                                            // stays in confirm mode with pinDigits kept, so
                                            // re-entering the same digits retries the save.
                                            val result = kidsLockVm.setPin(digits)
                                            if (result.isFailure) {
                                                mandatoryError = strPinSaveFailed
                                            } else {
                                                // The overlay is cleared before selection starts, so
                                                // it is gone even if selection takes time or
                                                // navigates away.
                                                pendingKidsEntry = null
                                                viewModel.selectProfile(targetKid, onProfileSelected)
                                            }
                                        }
                                    } else {
                                        // A mismatch drops back to the first step. The stale
                                        // pinDigits is overwritten by the next SET_ENTER entry.
                                        mandatoryError = strPinMismatch
                                        pinMode = PinEntryMode.SET_ENTER
                                    }
                                }
                                // Never reached, because requestProfileEntry only opens the
                                // overlay in SET_ENTER mode and the branches above only switch
                                // between the two SET modes.
                                PinEntryMode.VERIFY -> { /* not used here */ }
                            }
                        },
                    )
                    Spacer(Modifier.height(16.dp))
                    var cancelFocused by remember { mutableStateOf(false) }
                    // Cancel only clears the pending profile; nothing is saved and no profile is
                    // selected.
                    Text(
                        stringResource(com.norteren.doevstream.core.ui.R.string.common_cancel),
                        modifier = Modifier
                            .tvClickable(
                                onClick = { pendingKidsEntry = null },
                                onFocusChanged = { cancelFocused = it }
                            )
                            .padding(8.dp),
                        color = if (cancelFocused) ComposeColor.White else ComposeColor.White.copy(alpha = 0.5f),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        }
    }
}

/**
 * One row per profile: an edit button slot, the square avatar, and the name with an optional kids
 * label shown only while the row is focused. The edit button and the tile both report focus gains
 * upward, so focusing either keeps the row expanded.
 */
@Composable
private fun ProfileSquareTile(
    profile: RemoteWatchProfile,
    focused: Boolean,
    editRequester: FocusRequester,
    tileRequester: FocusRequester,
    prevTileRequester: FocusRequester,
    nextTileRequester: FocusRequester?,
    onClick: () -> Unit,
    onEdit: () -> Unit,
    onFocusChanged: (Boolean) -> Unit
) {
    // Invalid colour strings fall back to the default red
    val avatarColor = remember(profile.avatarColor) {
        // parseColor throws on malformed or unknown colour strings, and runCatching turns any such
        // failure into the fallback. It is keyed on avatarColor, so parsing reruns only when that
        // value changes.
        runCatching { ComposeColor(Color.parseColor(profile.avatarColor)) }
            .getOrDefault(ComposeColor(0xFFE50914))
    }
    // Animates between normal size and 1.2 times that size, so focus changes grow and shrink the
    // tile smoothly.
    val scale by animateFloatAsState(if (focused) 1.2f else 1.0f, label = "tileScale")

    Row(verticalAlignment = Alignment.CenterVertically) {
        // Tracks only the edit button, to draw its circular highlight; row focus comes from the
        // focused parameter.
        var editFocused by remember { mutableStateOf(false) }

        // Edit button, only visible while the profile is focused
        Box(
            modifier = Modifier
                .width(36.dp)
                .height(65.dp)
                .alpha(if (focused) 1f else 0f)
                .focusRequester(editRequester)
                .focusProperties {
                    // Right always jumps to this row's tile. Up and down go to neighbouring tiles
                    // rather than their edit buttons. When no next target exists, down falls back
                    // to Compose's default focus search.
                    right = tileRequester
                    up = prevTileRequester
                    if (nextTileRequester != null) down = nextTileRequester
                }
                .tvClickable(
                    onClick = onEdit,
                    onFocusChanged = { isFocused ->
                        editFocused = isFocused
                        if (isFocused) onFocusChanged(true)
                    },
                    contentDescription = "${stringResource(R.string.tv_profile_edit_title)}, ${profile.name}"
                ),
            contentAlignment = Alignment.Center
        ) {
            // alpha above only hides drawing; the 36 dp slot still takes space and can receive
            // focus while invisible. This inner circle shows the highlight when the button itself
            // is focused.
            Box(
                modifier = Modifier
                    .size(22.dp)
                    .background(
                        if (editFocused) ComposeColor.White.copy(alpha = 0.18f) else ComposeColor.Transparent,
                        CircleShape
                    )
                    .then(
                        if (editFocused) Modifier.border(
                            BorderStroke(1.5.dp, ComposeColor.White.copy(alpha = 0.45f)),
                            CircleShape
                        ) else Modifier
                    ),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    Icons.Filled.Edit,
                    contentDescription = null,
                    modifier = Modifier.size(12.dp),
                    tint = ComposeColor.White
                )
            }
        }

        // Screen readers hear the name alone, or the name followed by the kids label for kids
        // profiles.
        val tileDescription = if (profile.isKids) {
            "${profile.name}, ${stringResource(R.string.profile_selector_kids)}"
        } else {
            profile.name
        }
        // Scale is applied before clip and border, so the rounded outline grows with the tile.
        // This box carries the tile requester that the edit buttons and the initial focus target.
        Box(
            modifier = Modifier
                .size(65.dp)
                .scale(scale)
                .clip(RoundedCornerShape(5.dp))
                .background(avatarColor)
                .then(
                    if (focused) Modifier.border(
                        BorderStroke(3.dp, ComposeColor.White),
                        RoundedCornerShape(5.dp)
                    ) else Modifier
                )
                .focusRequester(tileRequester)
                .tvClickable(
                    onClick = onClick,
                    onFocusChanged = { isFocused -> if (isFocused) onFocusChanged(true) },
                    contentDescription = tileDescription
                ),
            contentAlignment = Alignment.Center
        ) {
            // Avatar choice falls through three cases: a non-null model from ProfileAvatars draws
            // an image, then a non-blank emoji, then the name's first letter uppercased. For
            // example, "anna" shows "A", and an empty name shows "?".
            if (ProfileAvatars.model(profile.avatarUrl) != null) {
                AsyncImage(
                    model = ProfileAvatars.model(profile.avatarUrl),
                    contentDescription = profile.name,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            } else {
                val emoji = profile.avatarEmoji
                if (!emoji.isNullOrBlank()) {
                    Text(emoji, fontSize = 32.sp)
                } else {
                    Text(
                        profile.name.firstOrNull()?.uppercaseChar()?.toString() ?: "?",
                        color = ComposeColor.White,
                        fontSize = 32.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        }

        // The name label only exists while focused, so the row widens and narrows as focus moves.
        if (focused) {
            Spacer(Modifier.width(22.dp))
            Column {
                Text(
                    profile.name,
                    color = ComposeColor.White,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // Capped to one line with an ellipsis for the name, while the kids label sits
                // underneath.
                if (profile.isKids) {
                    Text(
                        stringResource(R.string.profile_selector_kids),
                        modifier = Modifier.padding(top = 2.dp),
                        color = ComposeColor.White.copy(alpha = 0.6f),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        }
    }
}

/**
 * Matches the profile tile geometry so the add tile lines up in the same column and takes part in
 * the same focus index scheme.
 */
@Composable
private fun AddProfileSquareTile(
    focused: Boolean,
    focusRequester: FocusRequester,
    onClick: () -> Unit,
    onFocusChanged: (Boolean) -> Unit
) {
    // Same 1.2 scale animation as the profile tiles, under its own label.
    val scale by animateFloatAsState(if (focused) 1.2f else 1.0f, label = "addTileScale")

    Row(verticalAlignment = Alignment.CenterVertically) {
        // Keeps the tile aligned with the profile tiles' edit column
        Box(Modifier.width(36.dp).height(65.dp))

        // Focus thickens the border and makes it fully opaque; otherwise it is a thinner, faint
        // outline.
        val border = if (focused) {
            BorderStroke(3.dp, ComposeColor.White)
        } else {
            BorderStroke(2.dp, ComposeColor.White.copy(alpha = 0.35f))
        }
        // onFocusChanged is passed straight through, so it also fires with false. The caller only
        // acts on true.
        Box(
            modifier = Modifier
                .size(65.dp)
                .scale(scale)
                .clip(RoundedCornerShape(5.dp))
                .background(ComposeColor.Transparent)
                .border(border, RoundedCornerShape(5.dp))
                .focusRequester(focusRequester)
                .tvClickable(
                    onClick = onClick,
                    onFocusChanged = onFocusChanged,
                    contentDescription = stringResource(R.string.profile_selector_add_profile)
                ),
            contentAlignment = Alignment.Center
        ) {
            // The plus sign dims to 70 percent opacity when unfocused, mirroring the border
            // change.
            Text(
                "+",
                color = ComposeColor.White.copy(alpha = if (focused) 1.0f else 0.7f),
                fontSize = 28.sp,
                fontWeight = FontWeight.Light
            )
        }

        // The label appears only while focused, like the profile name beside a focused tile.
        if (focused) {
            Spacer(Modifier.width(22.dp))
            Text(
                stringResource(R.string.profile_selector_add_profile),
                color = ComposeColor.White,
                fontSize = 24.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
}
