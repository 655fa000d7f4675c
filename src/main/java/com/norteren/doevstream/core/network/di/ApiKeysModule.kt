package com.norteren.doevstream.core.network.di

import com.norteren.doevstream.tv.BuildConfig

/**
 * The API keys the build carries. A blank key switches the matching lookups off (callers check
 * for it); the YouTube Data API key is not part of this build.
 */
object ApiKeysModule {
    fun provideTmdbApiKey(): String = BuildConfig.TMDB_API_KEY

    fun provideTraktClientId(): String = BuildConfig.TRAKT_CLIENT_ID

    fun provideTraktClientSecret(): String = BuildConfig.TRAKT_CLIENT_SECRET

    fun provideYoutubeApiKey(): String = ""
}
