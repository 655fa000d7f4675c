package com.norteren.doevstream.start

import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.MutableCreationExtras
import com.norteren.doevstream.core.supabase.PASSWORD
import com.norteren.doevstream.core.supabase.mailedCode
import com.norteren.doevstream.core.ui.theme.DoevStreamTheme
import com.norteren.doevstream.feature.detail.EpisodeDetailScreen
import com.norteren.doevstream.feature.home.CategoriesScreen
import com.norteren.doevstream.feature.home.DoevTopBar
import com.norteren.doevstream.feature.home.GenreScreen
import com.norteren.doevstream.feature.home.HomeScreen
import com.norteren.doevstream.feature.home.HomeViewModel
import com.norteren.doevstream.feature.home.MoviesScreen
import com.norteren.doevstream.feature.home.MyListScreen
import com.norteren.doevstream.feature.home.PhoneTrailerSelectionViewModel
import com.norteren.doevstream.feature.home.SeeAllScreen
import com.norteren.doevstream.feature.home.ShowsScreen
import com.norteren.doevstream.feature.home.TopBarTab
import com.norteren.doevstream.feature.livetv.ui.LiveTvPhonePage
import com.norteren.doevstream.tv.TvApp
import com.norteren.doevstream.tv.TvMainActivity
import com.norteren.doevstream.tv.livetv.FlavorIptv
import com.norteren.doevstream.tv.ui.profile.ProfileSelectorViewModel
import io.github.jan.supabase.auth.OtpType
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.StandIn

/**
 * The phone screens no TV route reaches, hosted as a phone app hosts them, on a phone screen with
 * the view models the DI component builds (the app's Hilt activity gives the factory), for a new
 * account's profile chosen as the profile picker chooses it:
 * `-Dscreen=home|movies|shows|categories|mylist|episode|live`. Home, Movies, Shows and Categories
 * sit under the phone top bar; a home row's "See all" opens its catalog (a genre row: the genre).
 * Presses the keys of `-Dkeys` as the start command does, prints the screen after each and writes
 * `target/phone-<screen>.png`.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp-port-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhoneRun {

    @Test
    fun run() {
        val screen = System.getProperty("screen") ?: "home"
        StandIn.start().use { server ->
            val app = RuntimeEnvironment.getApplication() as TvApp
            runBlocking {
                val address = "phone@mail.example"
                app.supabase.auth.awaitInitialization()
                app.supabase.auth.signUpWith(Email) { email = address; password = PASSWORD }
                app.supabase.auth.verifyEmailOtp(OtpType.Email.SIGNUP, address, server.mailedCode(address))
            }
            val activity = Screen.launch(TvMainActivity::class.java, framesByClock = true)
            val profiles = ViewModelProvider(activity)[ProfileSelectorViewModel::class.java]
            profiles.createProfile("Ana", "#E50914", null, isKids = false) {}
            while (profiles.state.value.profiles.none { it.name == "Ana" }) Screen.settle(activity, 500)
            var chosen = false
            profiles.selectProfile(profiles.state.value.profiles.first { it.name == "Ana" }) { chosen = true }
            while (!chosen) Screen.settle(activity, 500)
            // The phone home takes its view models from Koin: the two it asks for, built by the DI component's factory.
            fun <T : ViewModel> built(type: Class<T>): T = activity.defaultViewModelProviderFactory.create(type,
                MutableCreationExtras(activity.defaultViewModelCreationExtras).apply { set(ViewModelProvider.VIEW_MODEL_KEY, type.name) })
            startKoin { modules(module {
                viewModel { built(HomeViewModel::class.java) }
                viewModel { built(PhoneTrailerSelectionViewModel::class.java) }
            }) }
            activity.setContent { DoevStreamTheme { PhoneScreen(screen) } }
            // The screen's first answers (TMDB, the add-ons) come in over a few seconds.
            Screen.settle(activity)
            Thread.sleep(5_000)
            Screen.settle(activity)
            println("== $screen\n" + Screen.text(activity))
            for (key in System.getProperty("keys").orEmpty().split(' ').filter { it.isNotBlank() }) {
                Screen.press(activity, key)
                Screen.settle(activity)
                println("== $key\n" + Screen.text(activity))
            }
            Screen.png(activity, File("target/phone-$screen.png"))
            Screen.close()
            stopKoin()
        }
    }

    /** A home row's catalog: title, type, catalog id, add-on base and genre, as "See all" names it. */
    private data class Catalog(val title: String, val type: String, val catalogId: String, val addonBase: String, val genre: String?)

    @Composable
    private fun PhoneScreen(name: String) {
        var tab by remember { mutableStateOf(name) }
        var catalog by remember { mutableStateOf<Catalog?>(null) }
        val open: (String, String) -> Unit = { _, _ -> }
        val tabs = listOf(TopBarTab("home", "Home"), TopBarTab("movies", "Movies"), TopBarTab("shows", "Shows"), TopBarTab("categories", "Categories"))
        val shown = catalog
        when {
            shown?.genre != null -> GenreScreen(shown.addonBase, shown.type, shown.genre, open)
            shown != null -> SeeAllScreen(shown.title, shown.addonBase, shown.type, shown.catalogId, null, open)
            tab == "mylist" -> MyListScreen(hiltViewModel(), onContentClick = open)
            tab == "episode" -> EpisodeDetailScreen(
                "tt0903747", "Breaking Bad", 1, 1, "Pilot", null, null,
                onBack = {}, onPlay = { _, _, _, _ -> },
            )
            tab == "live" -> LiveTvPhonePage(hiltViewModel(), FlavorIptv.liveSlots(), onOpenExternal = {}, topPadding = 0.dp)
            else -> Column {
                DoevTopBar(tabs, tab, { tab = it })
                when (tab) {
                    "movies" -> MoviesScreen(open)
                    "shows" -> ShowsScreen(open)
                    "categories" -> CategoriesScreen(open)
                    else -> HomeScreen(
                        onContentClick = open, model = hiltViewModel(),
                        onSeeAllClick = { title, type, catalogId, addonBase, genre -> catalog = Catalog(title, type, catalogId, addonBase, genre) },
                    )
                }
            }
        }
    }
}
