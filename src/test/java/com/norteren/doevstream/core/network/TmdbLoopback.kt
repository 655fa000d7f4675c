package com.norteren.doevstream.core.network

import com.norteren.doevstream.core.network.api.TmdbService
import com.norteren.doevstream.core.network.di.NetworkModule
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import okhttp3.Interceptor

/**
 * A TMDB answering on the loopback interface with fixed JSON per path, and the app's TMDB service
 * (its own OkHttp client, key interceptor and Gson) pointed at it.
 */
class TmdbLoopback(private val routes: Map<String, String>) : AutoCloseable {
    val requests = mutableListOf<String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            synchronized(requests) { requests += ex.requestURI.toString() }
            val body = routes[ex.requestURI.path]
            val bytes = (body ?: """{"status_message":"not found"}""").toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json")
            ex.sendResponseHeaders(if (body != null) 200 else 404, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        start()
    }

    val service: TmdbService = run {
        val port = server.address.port
        val toLoopback = Interceptor { chain ->
            val r = chain.request()
            chain.proceed(r.newBuilder().url(r.url.newBuilder().scheme("http").host("127.0.0.1").port(port).build()).build())
        }
        val client = NetworkModule.provideTmdbOkHttpClient(NetworkModule.provideLoggingInterceptor(), "test-key")
            .newBuilder().addInterceptor(toLoopback).build()
        NetworkModule.provideTmdbService(client, NetworkModule.provideGson())
    }

    override fun close() = server.stop(0)
}
