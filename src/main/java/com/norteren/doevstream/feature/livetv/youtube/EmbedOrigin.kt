package com.norteren.doevstream.feature.livetv.youtube

/**
 * The origin used for the embed page; [baseUrl] is null when no origin is used.
 */
enum class EmbedOrigin(val baseUrl: String?) {
    DoevStream("https://streamhost.example/"),
    None(null),
    Localhost("https://localhost/"),
}
