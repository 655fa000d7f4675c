/*
 * Provides helpers that assemble ProfileSelectorViewModel from an installation's database, prefs
 * and auth, plus a choose extension that picks a profile and waits for it. The single test then
 * walks the picker's lifecycle: it creates an adult and a kids profile, renames the kids one and
 * changes its age, picks the adult one, deletes it, and tries to delete the profile that is left.
 * Each action reports through a callback or through state, so every step waits with eventually
 * before the next begins.
 */
package com.norteren.doevstream.tv.ui.profile

import android.app.Application
import com.norteren.doevstream.core.database.DoevDatabase
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.database.profile.CurrentProfileProvider
import com.norteren.doevstream.core.database.repository.MyListRepository
import com.norteren.doevstream.core.database.repository.WatchHistoryRepository
import com.norteren.doevstream.core.database.repository.WatchPositionRepository
import com.norteren.doevstream.core.network.di.NetworkModule
import com.norteren.doevstream.core.supabase.AppSupabase
import com.norteren.doevstream.core.supabase.AuthRepository
import com.norteren.doevstream.core.supabase.RemoteWatchProfile
import com.norteren.doevstream.core.supabase.WatchProfileRepository
import com.norteren.doevstream.feature.addons.AddonRepository
import com.norteren.doevstream.feature.home.cancelOnMain
import com.norteren.doevstream.tv.ui.eventually
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StandIn

/** The profile picker of one installation over [db], joined as DaggerTvApp_HiltComponents_SingletonC joins it. */
internal fun profileSelector(app: Application, db: DoevDatabase, prefs: AppPreferences, auth: AuthRepository, profiles: WatchProfileRepository): ProfileSelectorViewModel {
    // One Gson and one logging interceptor are shared by the TMDB and Stremio services built
    // below.
    val gson = NetworkModule.provideGson()
    val logging = NetworkModule.provideLoggingInterceptor()
    // A single CurrentProfileProvider over prefs goes to the history, list, position and add-on
    // repositories, so all four follow the profile the picker makes active.
    val current = CurrentProfileProvider(prefs)
    return ProfileSelectorViewModel(
        app, profiles, prefs, auth,
        NetworkModule.provideTmdbService(NetworkModule.provideTmdbOkHttpClient(logging, ""), gson),
        ActiveProfileLanguage(profiles, prefs),
        WatchHistoryRepository(db.watchHistoryDao(), current),
        MyListRepository(db.myListDao(), current),
        WatchPositionRepository(db.watchPositionDao(), current),
        AddonRepository(db.addonDao(), NetworkModule.provideStremioService(NetworkModule.provideOkHttpClient(logging), gson), gson, current),
    )
}

/**
 * The repository defaults to one built from this client's supabase, auth and queue; callers pass
 * their own to share it with other code.
 */
internal fun AppSupabase.profileSelector(profiles: WatchProfileRepository = WatchProfileRepository(supabase, auth, queue)) =
    profileSelector(app, db, prefs, auth, profiles)

/** Picks [profile] on the picker, as the user does: it becomes the active profile, with its add-ons. */
internal fun ProfileSelectorViewModel.choose(profile: RemoteWatchProfile) {
    var chosen = false
    // The completion callback sets chosen, and eventually blocks until it has run.
    selectProfile(profile) { chosen = true }
    eventually { chosen }
    cancelOnMain(listOf(this))
}

@RunWith(RobolectricTestRunner::class)
class ProfileSelectorViewModelTest {

    @Test
    fun createEditPickAndDeleteProfiles() = runBlocking {
        StandIn.start().use { server ->
            AppSupabase().use { tv ->
                tv.signedUp(server, "tv-profiles-${UUID.randomUUID()}@mail.example")
                val vm = tv.profileSelector()
                // Looks a profile up by name in the current state, giving null while no such
                // profile is listed.
                fun named(name: String) = vm.state.value.profiles.firstOrNull { it.name == name }

                var created = 0
                vm.createProfile("Ana", "#E50914", null, isKids = false) { created++ }
                // The test also waits for isLoading to drop, so the list has refreshed before the
                // next create starts.
                eventually { created == 1 && !vm.state.value.isLoading }
                vm.createProfile("Leo", "#2196F3", null, isKids = true, kidsAge = 7) { created++ }
                eventually { created == 2 && named("Leo") != null && !vm.state.value.isLoading }
                assertTrue(named("Leo")!!.isKids)

                val leo = named("Leo")!!
                vm.updateProfile(leo.id, "Leon", leo.avatarColor, null, isKids = true, kidsAge = 8) {}
                // The test waits both for the new name with age 8 and for the old name to
                // disappear, which shows the profile was replaced and not added.
                eventually { named("Leon")?.kidsAge == 8 && named("Leo") == null }

                var picked = false
                vm.selectProfile(named("Ana")!!) { picked = true }
                eventually { picked }
                val ana = named("Ana")!!.id
                // Selecting a profile writes its id to prefs.activeProfileId.
                assertEquals(ana, tv.prefs.activeProfileId.first())
                // A new profile made active gets the default add-ons.
                assertEquals(listOf("com.linvo.cinemeta", "org.stremio.opensubtitlesv3"), tv.db.addonDao().getAllAddons(ana).first().map { it.id })

                var wasActive: Boolean? = null
                // The callback reports whether the deleted profile was the active one; here it
                // was, so the active id must also be cleared.
                vm.deleteProfile(ana) { wasActive = it }
                eventually { wasActive != null && named("Ana") == null && !vm.state.value.isLoading }
                assertTrue(wasActive!!)
                assertNull(tv.prefs.activeProfileId.first())

                // The stand-in, like the server, keeps an account's last profile.
                vm.deleteProfile(named("Leon")!!.id) {}
                // The refused deletion shows up as state.error, and the list is left non-empty.
                eventually { vm.state.value.error != null }
                assertFalse(vm.state.value.profiles.isEmpty())
            }
        }
    }
}
