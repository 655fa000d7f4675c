package com.norteren.doevstream.core.ui.avatar

import com.norteren.doevstream.core.ui.R

/**
 * Catálogo de avatares del perfil.
 *
 * Los 28 por defecto viajan COMPILADOS en la app (drawables `profile_avatar_01..28`): no necesitan
 * red y son el único set disponible cuando no se permiten avatares remotos (ver [init]).
 *
 * Formato persistido:
 * - "doevstream-avatar:NN" → avatar incluido, NN = 01..28 (sin fetches remotos).
 * - cualquier otra cosa → URL de imagen remota; solo se usa si se permiten avatares remotos.
 */
object ProfileAvatars {

    /**
     * Stored bundled IDs and isBundled both depend on this exact prefix. Changing it would make
     * existing bundled values look like remote URLs.
     */
    const val PREFIX = "doevstream-avatar:"

    private val drawables = intArrayOf(
        R.drawable.profile_avatar_01, R.drawable.profile_avatar_02, R.drawable.profile_avatar_03,
        R.drawable.profile_avatar_04, R.drawable.profile_avatar_05, R.drawable.profile_avatar_06,
        R.drawable.profile_avatar_07, R.drawable.profile_avatar_08, R.drawable.profile_avatar_09,
        R.drawable.profile_avatar_10, R.drawable.profile_avatar_11, R.drawable.profile_avatar_12,
        R.drawable.profile_avatar_13, R.drawable.profile_avatar_14, R.drawable.profile_avatar_15,
        R.drawable.profile_avatar_16, R.drawable.profile_avatar_17, R.drawable.profile_avatar_18,
        R.drawable.profile_avatar_19, R.drawable.profile_avatar_20, R.drawable.profile_avatar_21,
        R.drawable.profile_avatar_22, R.drawable.profile_avatar_23, R.drawable.profile_avatar_24,
        R.drawable.profile_avatar_25, R.drawable.profile_avatar_26, R.drawable.profile_avatar_27,
        R.drawable.profile_avatar_28
    )

    /** IDs persistidos de los avatares incluidos, en orden. */
    val bundledIds: List<String> = drawables.indices.map { "$PREFIX%02d".format(it + 1) }

    /**
     * Volatile so a value written by init on one thread is seen by model on others. Remote avatars
     * stay allowed until init is called.
     */
    @Volatile
    private var allowRemote: Boolean = true

    /** Indica si se permiten avatares remotos; con `false`, [model] solo resuelve los incluidos. */
    fun init(allowRemote: Boolean) {
        this.allowRemote = allowRemote
    }

    val bundledOnly: Boolean get() = !allowRemote

    fun isBundled(stored: String?): Boolean = stored?.startsWith(PREFIX) == true

    /**
     * Convierte el valor persistido en un modelo de imagen:
     * - avatar incluido → `@DrawableRes Int` (o `null` si el número no corresponde a ninguno);
     * - otro valor → se devuelve tal cual si se permiten avatares remotos;
     * - vacío o remoto no permitido → `null` (placeholder local).
     */
    fun model(stored: String?): Any? = when {
        stored.isNullOrBlank() -> null
        // The number is 1-based: "doevstream-avatar:03" gives drawables[2]. A suffix of "00", "29"
        // or a non-numeric one gives null instead of throwing.
        isBundled(stored) -> stored.removePrefix(PREFIX).toIntOrNull()
            ?.let { drawables.getOrNull(it - 1) }
        // Only non-blank, non-bundled values reach this branch, and they are returned unchanged.
        allowRemote -> stored
        else -> null
    }

    /** Valor a persistir: un avatar incluido pasa tal cual; las rutas TMDB se convierten a URL. */
    fun storedValue(path: String, tmdbImageBase: String, size: String): String =
        if (isBundled(path)) path else tmdbImageBase + size + path
}
