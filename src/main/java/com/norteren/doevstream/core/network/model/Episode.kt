/*
 * Gson model for one episode entry, with each property read from the JSON key named in its
 * SerializedName annotation.
 */
package com.norteren.doevstream.core.network.model

import com.google.gson.annotations.SerializedName

/**
 * Title and name are separate nullable strings; season and episode are declared to default to 0,
 * while number stays null when missing.
 */
data class Episode(
    @SerializedName("id")        val id: String,
    @SerializedName("title")     val title: String? = null,
    @SerializedName("name")      val name: String? = null,
    @SerializedName("season")    val season: Int = 0,
    @SerializedName("episode")   val episode: Int = 0,
    @SerializedName("number")    val number: Int? = null,
    @SerializedName("released")  val released: String? = null,
    @SerializedName("thumbnail") val thumbnail: String? = null,
    @SerializedName("overview")  val overview: String? = null,
    @SerializedName("trailer")   val trailer: String? = null,
)
