/*
 * Holds a player, a shared AtomicLong position, a kq5 state and a starting position. On each
 * invoke it passes them with the given DisposableEffectScope to
 * PlayerScreenKt$PlayerScreen$25$1.trackPlaybackPosition and returns that result.
 */
package com.norteren.doevstream.feature.player;

import androidx.media3.exoplayer.ExoPlayer;

import java.util.concurrent.atomic.AtomicLong;

import androidx.compose.runtime.DisposableEffectScope;
import kotlin.jvm.functions.Function1;
import unnamed.kq5;

public final class PlayerScreenCallback implements Function1 {
    public final AtomicLong sharedPosition;
    public final kq5 state;
    public final ExoPlayer player;
    public final long initialPosition;

    public PlayerScreenCallback(AtomicLong sharedPosition, kq5 state, ExoPlayer player, long initialPosition) {
        this.sharedPosition = sharedPosition;
        this.state = state;
        this.player = player;
        this.initialPosition = initialPosition;
    }

    @Override
    public final Object invoke(Object o) {
        // The field is final, so every invocation passes the same starting position, whatever the
        // shared AtomicLong holds by then.
        long initialPosition = this.initialPosition;
        return PlayerScreenKt$PlayerScreen$25$1.trackPlaybackPosition(sharedPosition, state, player, initialPosition, (DisposableEffectScope) o);
    }
}
