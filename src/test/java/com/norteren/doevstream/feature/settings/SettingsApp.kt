/*
 * Builds, by hand around one AppSupabase, the Trakt and settings objects a SettingsViewModel
 * needs, so tests can drive the view model without the DI graph. The Trakt service,
 * TraktRepository and link sync share one TraktAuthInterceptor and one TraktLinkSyncRepository.
 * Every view model made by settingsViewModel shares the same profiles, settings sync and
 * coordinator, so state a test sets on those fields is what the view model sees. eventually lets
 * tests wait for work the view models post to the main looper.
 */
package com.norteren.doevstream.feature.settings

import android.os.Looper
import com.norteren.doevstream.core.database.profile.CurrentProfileProvider
import com.norteren.doevstream.core.database.repository.WatchHistoryRepository
import com.norteren.doevstream.core.network.api.TraktService
import com.norteren.doevstream.core.network.di.ApiKeysModule
import com.norteren.doevstream.core.network.di.NetworkModule
import com.norteren.doevstream.core.network.interceptor.TraktAuthInterceptor
import com.norteren.doevstream.core.supabase.AppSupabase
import com.norteren.doevstream.core.supabase.DeviceRepository
import com.norteren.doevstream.core.supabase.SettingsSyncCoordinator
import com.norteren.doevstream.core.supabase.TraktLinkSyncRepository
import com.norteren.doevstream.core.supabase.TraktWatchedRepository
import com.norteren.doevstream.core.supabase.UserSettingsSyncRepository
import com.norteren.doevstream.core.supabase.WatchProfileRepository
import com.norteren.doevstream.core.supabase.WatchProgressSyncRepository
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** The settings side of one installation, joined as DaggerTvApp_HiltComponents_SingletonC joins it. */
class SettingsApp(val tv: AppSupabase) {
    /**
     * One instance feeds both the Trakt HTTP client and TraktRepository, so a token set here goes
     * out on every Trakt request. TraktLinkTest relies on this to resend a revoked token.
     */
    val interceptor = TraktAuthInterceptor()
    val traktService: TraktService = NetworkModule.provideTraktService(
        NetworkModule.provideOkHttpClient(NetworkModule.provideLoggingInterceptor()),
        NetworkModule.provideGson(),
        ApiKeysModule.provideTraktClientId(),
        interceptor,
    )
    val traktLinks = TraktLinkSyncRepository(tv.supabase, tv.auth, tv.queue)
    val trakt = TraktRepository(
        traktService, tv.prefs, interceptor, traktLinks, tv.auth,
        ApiKeysModule.provideTraktClientId(), ApiKeysModule.provideTraktClientSecret(),
    )
    val profiles = WatchProfileRepository(tv.supabase, tv.auth, tv.queue)
    val settingsSync = UserSettingsSyncRepository(tv.supabase, tv.auth, tv.queue, tv.prefs)
    val coordinator = SettingsSyncCoordinator()

    /**
     * Each call makes new watched, device, history and progress repositories. trakt, settingsSync,
     * coordinator and profiles are the fields above, shared by every view model from this app.
     */
    fun settingsViewModel() = SettingsViewModel(
        tv.app, tv.prefs, trakt, TraktWatchedRepository(tv.supabase), settingsSync, tv.auth, coordinator,
        DeviceRepository(tv.supabase, tv.auth, tv.queue), tv.app, profiles,
        WatchHistoryRepository(tv.db.watchHistoryDao(), CurrentProfileProvider(tv.prefs)),
        WatchProgressSyncRepository(tv.supabase, tv.auth, tv.queue),
    )
}

/** Runs the main looper (where view models work) until [check] holds, failing after 15 s. */
fun eventually(check: () -> Boolean) {
    val until = System.currentTimeMillis() + 15_000
    // The check runs before any idling, so a condition that already holds returns at once without
    // running the looper at all.
    while (!check()) {
        assertTrue("condition not reached in 15 s", System.currentTimeMillis() < until)
        // Each round advances the Robolectric main-looper clock by 100 ms, firing posts due in
        // that span. It then sleeps 20 ms of real time so background threads can progress; the 15
        // s deadline is measured in wall-clock time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
    }
}
