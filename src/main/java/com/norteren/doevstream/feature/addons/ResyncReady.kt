package com.norteren.doevstream.feature.addons

import kotlinx.coroutines.flow.first

/** Suspends until the session is signed in and a current user id is available. */
private suspend fun AddonSyncCoordinator.awaitResyncSession(): SessionState =
    authRepo.sessionFlow.first { session ->
        session is SessionState.SignedIn && authRepo.getCurrentUserId() != null
    }
