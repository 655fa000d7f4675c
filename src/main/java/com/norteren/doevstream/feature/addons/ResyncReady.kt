package com.norteren.doevstream.feature.addons

import io.github.jan.supabase.auth.status.SessionStatus
import kotlinx.coroutines.flow.first

/** Suspends until the session is signed in and a current user id is available. */
internal suspend fun AddonSyncCoordinator.awaitResyncSession(): SessionStatus =
    authRepo.sessionFlow.first { session ->
        session is SessionStatus.Authenticated && authRepo.getCurrentUserId() != null
    }
