/*
 * Draws a dark bar 56dp high across the full width, with the app wordmark centred vertically at
 * the start edge and inset 24dp from each side.
 */
package com.norteren.doevstream.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * TV top bar showing the app name on the left.
 */
@Composable
fun TvTopBar(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(56.dp)
            .background(Color(0xFF0A0A0A))
            .padding(horizontal = 24.dp),
        contentAlignment = Alignment.CenterStart,
    ) {
        Text(
            text = buildAnnotatedString {
                // The wordmark is one Text built from two styled spans, so both halves share size,
                // weight and letter spacing and differ only in colour.
                withStyle(SpanStyle(color = Color.White)) { append("DOEV") }
                withStyle(SpanStyle(color = Color(0xFFE50914))) { append("STREAM") }
            },
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 2.sp,
        )
    }
}
