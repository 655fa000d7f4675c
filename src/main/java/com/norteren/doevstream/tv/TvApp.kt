package com.norteren.doevstream.tv

import android.app.ActivityManager
import android.app.Application
import android.content.Context

import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.network.ContentPolicy
import com.norteren.doevstream.core.network.NetworkConnectivityMonitor
import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.core.supabase.DeviceRegistrar
import com.norteren.doevstream.core.supabase.SyncQueueRepository
import com.norteren.doevstream.core.ui.avatar.ProfileAvatars
import com.norteren.doevstream.core.ui.welcome.WelcomeStore
import com.norteren.doevstream.feature.settings.TraktRepository
import com.norteren.doevstream.tv.trailer.NewPipeDownloaderImpl

import org.schabi.newpipe.extractor.NewPipe

import androidx.work.Configuration
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.memory.MemoryCache
import dagger.hilt.android.HiltAndroidApp
import io.github.jan.supabase.SupabaseClient
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

/**
 * TV-specific Application class.
 *
 * Configures:
 * - Coil ImageLoader with a memory cache sized by the device memory class
 * - ContentPolicy
 * - Profile avatars
 * - Welcome store
 * - NewPipe Extractor with an OkHttp-based downloader
 */
@HiltAndroidApp
class TvApp : Hilt_TvApp(), SingletonImageLoader.Factory, Configuration.Provider {

    /**
     * Hilt assigns these fields during super.onCreate(), and reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    @Inject lateinit var supabase: SupabaseClient
    @Inject lateinit var appPreferences: AppPreferences
    @Inject lateinit var traktRepository: TraktRepository
    @Inject lateinit var networkMonitor: NetworkConnectivityMonitor
    @Inject lateinit var syncQueue: SyncQueueRepository
    @Inject lateinit var deviceRegistrar: DeviceRegistrar

    /**
     * App-lifetime coroutine scope.
     */
    private val appScope: CoroutineScope =
        CoroutineScope(SupervisorJob() + kotlinx.coroutines.Dispatchers.Default)

    /** WorkManager starts on its first use with its default settings (the IPTV refresh worker). */
    override val workManagerConfiguration: Configuration get() = Configuration.Builder().build()

    override fun newImageLoader(context: Context): ImageLoader {
        // A memory class of at least 256 MB gets a 64 MB cache (67,108,864 bytes), and any lower
        // class gets 20 MB.
        val memoryCacheMb = if ((context.getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager).memoryClass >= 256) 64L else 20L
        return ImageLoader.Builder(context)
            .memoryCache {
                MemoryCache.Builder()
                    .maxSizeBytes(memoryCacheMb * 1024 * 1024)
                    .build()
            }
            .build()
    }

    override fun onCreate() {
        // These setup calls touch no injected field, so they may run before super.onCreate().
        ContentPolicy.init(true, false)

        ProfileAvatars.init(true)

        WelcomeStore.onAppStart(this)

        // Injection happens here, and the Supabase log below is the first read of an injected
        // field.
        super.onCreate()
        SafeLog.w(TAG_SUPABASE, "Client initialized: ${supabase.supabaseUrl}")

        // Start background services now that Hilt has injected the members.
        syncQueue.start(appScope, networkMonitor.isOnline)
        deviceRegistrar.start(appScope, "android-tv", "1.3.3")

        // Migrate and refresh the Trakt token off the main thread; failures are ignored.
        appScope.launch {
            // Separate runCatching blocks let the token refresh still run when the migration
            // throws.
            runCatching { appPreferences.migrateGlobalTraktTokenToActiveProfile() }
            runCatching { traktRepository.tryRefreshToken() }
        }

        // Initialize NewPipe Extractor with an OkHttp-based downloader.
        try {
            NewPipe.init(
                NewPipeDownloaderImpl(
                    OkHttpClient.Builder()
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(20, TimeUnit.SECONDS)
                        .build()
                )
            )
        } catch (e: Exception) {
            // A failed NewPipe init does not abort startup, and only its message is logged.
            SafeLog.e(TAG_APP, "NewPipe init failed: ${e.message}")
        }
    }

    private companion object {
        const val TAG_APP = "TvApp"
        const val TAG_SUPABASE = "Supabase"
    }
}
