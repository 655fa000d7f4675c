/*
 * Loops until its coroutine is cancelled, advancing backdropIndex every five seconds and wrapping
 * to zero after the last backdrop.
 */
package com.norteren.doevstream.tv.ui.profile

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

internal suspend fun ProfileSelectorViewModel.rotateBackdrops() {
    while (true) {
        delay(5000)
        // With one backdrop or none, the index is left as it is.
        if (_state.value.backdrops.size > 1) {
            _state.update { currentState ->
                currentState.copy(
                    backdropIndex = (currentState.backdropIndex + 1) % currentState.backdrops.size
                )
            }
        }
    }
}
