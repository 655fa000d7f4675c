package com.norteren.doevstream.feature.livetv.catalog

import kotlinx.serialization.Serializable

/**
 * App gratuita del catalogo Live TV.
 *   channels  canali sotto l'app,
 *   channelLink  deep link attraverso cui si lanciano i canali,
 *   guideLink  target della guida TV,
 *   tvPackage  package TV;
 * web = guida web (stringa vuota se assente).
 */
@Serializable
data class FreeApp(
    val id: String,
    val name: String,
    val phonePackage: String? = null,
    val tvPackage: String? = null,
    val channelLink: String? = null,
    val guideLink: String? = null,
    val web: String = "",
    val webChannel: String? = null,
    val channels: List<FreeAppChannel> = emptyList(),
)
