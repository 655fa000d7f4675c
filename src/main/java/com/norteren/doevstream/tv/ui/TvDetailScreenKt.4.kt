package com.norteren.doevstream.tv.ui

import android.view.KeyEvent
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.norteren.doevstream.core.network.api.TmdbService
import com.norteren.doevstream.core.network.model.MetaFull
import com.norteren.doevstream.core.network.model.TmdbCastMember
import com.norteren.doevstream.core.ui.tour.tourTarget
import com.norteren.doevstream.tv.R
import com.norteren.doevstream.tv.ui.components.dpad
import com.norteren.doevstream.tv.ui.components.tvClickable

@Composable
private fun CastAvatar(
    member: TmdbCastMember,
    focusRequester: FocusRequester?,
    onExitDown: () -> Unit,
    onClick: () -> Unit
) {
    var focused by remember { mutableStateOf(false) }
    // The avatar grows from 20dp to 28dp over 120 ms while focused. Its focus flag is set from
    // tvClickable's onFocusChanged.
    val size by animateDpAsState(
        targetValue = if (focused) 28.dp else 20.dp,
        animationSpec = tween(120),
        label = "cast_avatar_size"
    )

    val baseMod = Modifier
        .size(size)
        .let { if (focusRequester != null) it.focusRequester(focusRequester) else it }
        .onKeyEvent { ev ->
            // D-pad вниз уводит из ряда, D-pad вверх поглощается.
            val key = dpad(ev.nativeKeyEvent.keyCode)
            // Only key-down is acted on. Key-up of the same press returns false and passes on, so
            // onExitDown fires once per press.
            val down = ev.nativeKeyEvent.action == KeyEvent.ACTION_DOWN
            when {
                down && key == KeyEvent.KEYCODE_DPAD_DOWN -> { onExitDown(); true }
                down && key == KeyEvent.KEYCODE_DPAD_UP -> true
                else -> false
            }
        }
        .tvClickable(
            onClick = onClick,
            onFocusChanged = { focused = it },
            label = member.name
        )
        .clip(CircleShape)
        .then(
            if (focused)
                Modifier.border(2.dp, RainbowFocusBrush, CircleShape)
            else
                Modifier.border(1.dp, Color.White.copy(0.35f), CircleShape)
        )

    Box(modifier = baseMod) {
        // A null URL from profileUrl means no photo, so the initial is drawn instead.
        val profileUrl = TmdbService.profileUrl(member.profilePath)
        if (profileUrl != null) {
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(profileUrl)
                    .size(200)
                    .build(),
                contentDescription = member.name,
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .fillMaxSize()
                    .clip(CircleShape)
            )
        } else {
            // A blank or empty name falls back to "?". For example, " anna" becomes "A".
            val initial = member.name.trim().firstOrNull()?.toString()?.uppercase() ?: "?"
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(CircleShape)
                    .background(Color.White.copy(0.15f)),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = initial,
                    color = Color.White,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

@Composable
private fun CastRow(
    title: String,
    cast: List<TmdbCastMember>,
    focusRequester: FocusRequester?,
    onExitDown: () -> Unit,
    onClick: (TmdbCastMember) -> Unit
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(title, color = Color.White.copy(0.68f), fontSize = 14.sp)
        Spacer(Modifier.width(8.dp))
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Keys are member.id, so ids must be unique within the list, since LazyRow throws on
            // duplicate keys. Every avatar gets the same focusRequester.
            itemsIndexed(
                cast,
                key = { _, member -> member.id }
            ) { idx, m ->
                CastAvatar(m, focusRequester = focusRequester, onExitDown = onExitDown, onClick = { onClick(m) })
            }
        }
    }
}

// Ряд актёров; если state.cast пуст — текстовый список «В ролях» из MetaFull.
@Composable
private fun InfoZoneCastAndDirectors(
    full: MetaFull,
    state: TvDetailViewModel.TvDetailState,
    focusRequester: FocusRequester?,
    onExitDown: () -> Unit,
    onClick: (TmdbCastMember) -> Unit
) {
    val castLabel = stringResource(R.string.tv_detail_cast_prefix)
    val directorLabelStr = stringResource(R.string.tv_detail_director)
    val directorsLabelStr = stringResource(R.string.tv_detail_directors)
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        // Loaded TMDB cast takes precedence and is the only focusable form. The fallback text
        // below cannot be focused, so onExitDown and onClick are never reachable without it.
        if (state.cast.isNotEmpty()) {
            // The tour target wraps only the focusable cast row, not the text fallback.
            Box(modifier = Modifier.tourTarget("tv_detail_cast")) {
                CastRow(castLabel, state.cast, focusRequester, onExitDown, onClick)
            }
        } else {
            // A null or empty MetaFull cast shows nothing. At most the first 4 names are listed.
            // For example, six names give "A, B, C, D".
            full.cast?.takeIf { it.isNotEmpty() }?.let { castList ->
                Text(
                    "$castLabel  ${castList.take(4).joinToString(", ")}",
                    color = Color.White.copy(0.68f),
                    fontSize = 14.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
            }
        }
        // The singular label is used only when exactly one director is listed. A null or empty
        // list hides the line.
        full.director?.takeIf { it.isNotEmpty() }?.let { dirList ->
            val label = if (dirList.size == 1) directorLabelStr else directorsLabelStr
            Text(
                "$label:  ${dirList.joinToString(", ")}",
                color = Color.White.copy(0.68f),
                fontSize = 14.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}
