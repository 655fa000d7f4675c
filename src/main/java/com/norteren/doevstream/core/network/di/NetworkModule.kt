package com.norteren.doevstream.core.network.di

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.core.network.api.StremioAddonService
import com.norteren.doevstream.core.network.api.TmdbService
import com.norteren.doevstream.core.network.api.TraktService
import com.norteren.doevstream.core.network.interceptor.StreamRequestLogInterceptor
import com.norteren.doevstream.core.network.interceptor.TraktAuthInterceptor
import com.norteren.doevstream.core.network.model.StremioSanitizingAdapterFactory
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The HTTP clients and Retrofit services of TMDB, Trakt and the Stremio add-ons. Each call builds
 * a new instance; the DI component keeps one of each.
 */
object NetworkModule {

    /** Gson that repairs Stremio replies on read (see [StremioSanitizingAdapterFactory]). */
    fun provideGson(): Gson = GsonBuilder()
        .registerTypeAdapterFactory(StremioSanitizingAdapterFactory())
        .create()

    /** Logs request lines only (no headers, so no tokens), through [SafeLog]'s URL redaction. */
    fun provideLoggingInterceptor(): HttpLoggingInterceptor =
        HttpLoggingInterceptor(
            object : HttpLoggingInterceptor.Logger {
                override fun log(message: String) {
                    SafeLog.d("OkHttp", message)
                }
            },
        ).apply { level = HttpLoggingInterceptor.Level.BASIC }

    fun provideOkHttpClient(logging: HttpLoggingInterceptor): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .addInterceptor(logging)
        .build()

    /** The shared client plus the stream-call log line; add-ons can be slow to list streams. */
    fun provideStremioOkHttpClient(base: OkHttpClient): OkHttpClient = base.newBuilder()
        .readTimeout(30, TimeUnit.SECONDS)
        .addNetworkInterceptor(StreamRequestLogInterceptor())
        .build()

    /** Every call passes a full add-on URL; the base URL is only a placeholder Retrofit needs. */
    fun provideStremioService(client: OkHttpClient, gson: Gson): StremioAddonService = Retrofit.Builder()
        .baseUrl(STREMIO_PLACEHOLDER_BASE)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()
        .create(StremioAddonService::class.java)

    /** Adds `api_key` to every TMDB request that lacks one. */
    fun provideTmdbOkHttpClient(logging: HttpLoggingInterceptor, apiKey: String): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .addInterceptor(tmdbKeyInterceptor(apiKey))
        .addInterceptor(logging)
        .build()

    fun provideTmdbService(client: OkHttpClient, gson: Gson): TmdbService = Retrofit.Builder()
        .baseUrl(TmdbService.BASE_URL)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()
        .create(TmdbService::class.java)

    /** Trakt wants its API version and the app's client id on every call, plus the user's token. */
    fun provideTraktService(
        client: OkHttpClient,
        gson: Gson,
        clientId: String,
        authInterceptor: TraktAuthInterceptor,
    ): TraktService {
        val traktClient = client.newBuilder()
            .addInterceptor(traktHeaderInterceptor(clientId))
            .addInterceptor(authInterceptor)
            .build()
        return Retrofit.Builder()
            .baseUrl(TraktService.BASE_URL)
            .client(traktClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(TraktService::class.java)
    }

    internal fun tmdbKeyInterceptor(apiKey: String) = Interceptor { chain ->
        val request = chain.request()
        val url = request.url
        if (apiKey.isBlank() || url.queryParameter("api_key") != null) {
            chain.proceed(request)
        } else {
            chain.proceed(request.newBuilder().url(url.newBuilder().addQueryParameter("api_key", apiKey).build()).build())
        }
    }

    internal fun traktHeaderInterceptor(clientId: String) = Interceptor { chain ->
        chain.proceed(
            chain.request().newBuilder()
                .header("Content-Type", "application/json")
                .header("trakt-api-version", "2")
                .header("trakt-api-key", clientId)
                .build(),
        )
    }

    private const val STREMIO_PLACEHOLDER_BASE = "https://v3-cinemeta.strem.io/"
}
