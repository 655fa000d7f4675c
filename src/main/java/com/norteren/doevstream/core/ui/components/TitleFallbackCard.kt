package com.norteren.doevstream.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norteren.doevstream.core.ui.theme.BackgroundCard

/**
 * Stands in for artwork that is missing or failed to load: the title, centred on a dark
 * gradient, so a card never shows as an empty box.
 */
@Composable
fun TitleFallbackCard(
    title: String,
    modifier: Modifier = Modifier,
    fontSize: TextUnit = 14.sp,
) {
    Box(
        modifier = modifier.background(
            Brush.verticalGradient(listOf(Color(0xFF2A2A2A), BackgroundCard)),
        ),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = title,
            modifier = Modifier.padding(8.dp),
            color = Color.White.copy(alpha = 0.85f),
            fontSize = fontSize,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            maxLines = 3,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
