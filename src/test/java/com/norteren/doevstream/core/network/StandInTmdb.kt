package com.norteren.doevstream.core.network

import com.norteren.doevstream.core.network.api.TmdbService
import com.norteren.doevstream.core.network.di.ApiKeysModule
import com.norteren.doevstream.core.network.di.NetworkModule

/** The app's TMDB service as NetworkModule provides it (its key by default), for the stand-in TMDB. */
fun standInTmdb(apiKey: String = ApiKeysModule.provideTmdbApiKey()): TmdbService =
    NetworkModule.provideTmdbService(
        NetworkModule.provideTmdbOkHttpClient(NetworkModule.provideLoggingInterceptor(), apiKey),
        NetworkModule.provideGson(),
    )
