package com.norteren.doevstream.tv.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.norteren.doevstream.feature.detail.DetailUiState
import com.norteren.doevstream.feature.detail.DetailViewModel

private fun onTrailerSelect(first: String, key: String) {
}

private fun onIndexSelect(index: Int) {
}

private fun readPanelClosed(state: MutableState<Boolean>): Boolean = state.value

private fun writePanelClosed(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

// Back closes an open panel first; otherwise it leaves the screen.
private fun onBackPressed(
    viewModel: TvDetailViewModel,
    onBack: () -> Unit,
    tvState: State<TvDetailViewModel.TvDetailState>,
    panelClosed: MutableState<Boolean>
) {
    if (readTvDetailState(tvState).activePanel != null) {
        // When a panel is open, this press only closes it, and onBack is not called.
        viewModel.closePanel()
        writePanelClosed(panelClosed, true)
    } else {
        onBack()
    }
}

private fun readPanelTransition(state: State<Float>): Float = state.value

private fun onDefaultAction() {
}

private fun MutableState<Int>.readCount(): Int = value

private fun MutableState<Int>.setCount(count: Int) {
    value = count
}

private fun MutableState<Boolean>.isRefreshPending(): Boolean = value

private fun MutableState<Boolean>.setRefreshPending(pending: Boolean) {
    value = pending
}

private fun readDetailState(state: State<DetailUiState>): DetailUiState = state.value

private fun registerLifecycleEffect(
    lifecycleOwner: LifecycleOwner,
    viewModel: TvDetailViewModel,
    refreshVM: DetailViewModel,
    shouldBumpOnResume: MutableState<Boolean>,
    bumpOnResume: MutableState<Int>,
    scope: DisposableEffectScope
): DisposableEffectResult {
    val observer = LifecycleEventObserver { owner, event ->
        onLifecycleEvent(
            viewModel,
            refreshVM,
            shouldBumpOnResume,
            bumpOnResume,
            owner,
            event
        )
    }
    // A lifecycle that is already resumed delivers the missed events, ON_RESUME included, to the
    // new observer at once.
    lifecycleOwner.lifecycle.addObserver(observer)
    // Removing the observer on dispose stops lifecycle events from reaching state that has left
    // composition.
    return scope.onDispose {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}

// A resume that follows a pause increments the counter once.
private fun onLifecycleEvent(
    viewModel: TvDetailViewModel,
    refreshVM: DetailViewModel,
    shouldBumpOnResume: MutableState<Boolean>,
    bumpOnResume: MutableState<Int>,
    owner: LifecycleOwner,
    event: Lifecycle.Event
) {
    when (event) {
        Lifecycle.Event.ON_RESUME -> {
            // Both view models refresh on every resume, even one that does not bump the counter.
            refreshVM.refreshWatched()
            viewModel.refreshWatched()
            // The flag is cleared before the increment, so repeated resumes after one pause bump
            // the counter only once, and a resume with no pause before it never bumps.
            if (shouldBumpOnResume.isRefreshPending()) {
                shouldBumpOnResume.setRefreshPending(false)
                bumpOnResume.setCount(bumpOnResume.readCount() + 1)
            }
        }
        Lifecycle.Event.ON_PAUSE -> {
            // Set on each pause so that the next resume, and only that one, bumps the counter.
            shouldBumpOnResume.setRefreshPending(true)
            viewModel.clearTrailerState()
        }
        else -> {}
    }
}

private fun readContentTransition(state: State<Float>): Float = state.value
