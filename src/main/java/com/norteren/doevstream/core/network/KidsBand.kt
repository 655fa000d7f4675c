package com.norteren.doevstream.core.network

/**
 * Age band of a kids profile, matching the age picker's ranges: [A] under 7, [B] 7–12, [C] 13–17.
 *
 * Each band admits US movie certifications up to [movieCertLte] and a fixed set of US TV ratings.
 * A missing or unknown rating is never admitted.
 */
enum class KidsBand(
    /** Highest US movie certification allowed, as TMDB's `certification.lte` takes it. */
    val movieCertLte: String,
    private val tvRatings: Set<String>,
) {
    A("G", setOf("TV-Y", "TV-G")),
    B("PG", setOf("TV-Y", "TV-Y7", "TV-Y7-FV", "TV-G", "TV-PG")),
    C("PG-13", setOf("TV-Y", "TV-Y7", "TV-Y7-FV", "TV-G", "TV-PG", "TV-14")),
    ;

    /** True when a show rated [rating] (US TV Parental Guidelines, e.g. "TV-Y7") suits this band. */
    fun allowsTvRating(rating: String?): Boolean =
        rating?.trim()?.uppercase()?.let { it in tvRatings } == true

    /** True when a movie certified [cert] (US MPA, e.g. "PG") suits this band. */
    fun allowsMovieCert(cert: String?): Boolean {
        val rank = MOVIE_CERTS.indexOf(cert?.trim()?.uppercase())
        return rank >= 0 && rank <= MOVIE_CERTS.indexOf(movieCertLte)
    }

    companion object {
        private val MOVIE_CERTS = listOf("G", "PG", "PG-13", "R", "NC-17")

        /** The band of a kids profile's age; an unknown age gets the strictest band. */
        fun fromAge(age: Int?): KidsBand = when {
            age == null || age < 7 -> A
            age < 13 -> B
            else -> C
        }

        /** The band for the age of the profile's user; same ranges as [fromAge]. */
        fun forUserAge(age: Int?): KidsBand = fromAge(age)
    }
}
