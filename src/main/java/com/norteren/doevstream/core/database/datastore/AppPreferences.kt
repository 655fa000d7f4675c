/*
 * Persists the app's settings, per-profile Trakt credentials and device identity in a single
 * preferences DataStore, exposing each value as a Flow and each change as a suspending write.
 * Every read Flow is derived from the same store.data stream, so any write makes them all re-run,
 * and only those wrapped in distinctUntilChanged drop repeated values. Absent keys fall back to
 * defaults inside each map, while several setters clamp their input before storing. Trakt
 * credentials live under keys suffixed with a profile id, and the active* Flows follow whichever
 * profile id is currently stored. A one-time migration moves the older global Trakt keys under the
 * active profile, and the device id is either derived from ANDROID_ID or kept as a stored random
 * UUID.
 */
package com.norteren.doevstream.core.database.datastore

import android.content.Context
import android.provider.Settings
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import java.security.MessageDigest
import java.util.UUID
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

class AppPreferences(private val context: Context) {

    /**
     * Shared by every reader and writer below; each store.edit is one atomic transaction, so
     * values written in the same edit block become visible together.
     */
    private val store = context.dataStore

    /**
     * These five global Trakt keys are only read or removed by
     * migrateGlobalTraktTokenToActiveProfile; all other token reads and writes go through the
     * per-profile key functions below.
     */
    private val TRAKT_ACCESS_TOKEN    = stringPreferencesKey("trakt_access_token")
    private val TRAKT_REFRESH_TOKEN   = stringPreferencesKey("trakt_refresh_token")
    private val TRAKT_TOKEN_EXPIRY    = longPreferencesKey("trakt_token_expiry")
    private val TRAKT_USERNAME        = stringPreferencesKey("trakt_username")
    private val TRAKT_TOKENS_MIGRATED = booleanPreferencesKey("trakt_tokens_migrated")
    private val PREFERRED_QUALITY     = stringPreferencesKey("preferred_quality")
    private val AUTOPLAY_NEXT         = booleanPreferencesKey("autoplay_next")
    private val AUTOPLAY_PREVIEWS     = booleanPreferencesKey("autoplay_previews")
    private val PREFER_LANGUAGE_STREAMS = booleanPreferencesKey("prefer_language_streams")
    private val SHOW_LIVE_TV_TAB      = booleanPreferencesKey("show_live_tv_tab")
    private val BACKGROUND_PLAY       = booleanPreferencesKey("background_play")
    private val SUBTITLE_LANGUAGE     = stringPreferencesKey("subtitle_language")
    private val APP_LOCALE            = stringPreferencesKey("app_locale")
    private val APP_REGION            = stringPreferencesKey("app_region")
    private val FIRST_LAUNCH          = booleanPreferencesKey("first_launch")
    private val TRAKT_BANNER_DISMISSED = booleanPreferencesKey("trakt_banner_dismissed")
    private val ACTIVE_PROFILE_ID     = stringPreferencesKey("active_profile_id")
    private val DEVICE_ID             = stringPreferencesKey("device_id")
    private val DEVICE_REGISTRATION   = stringPreferencesKey("device_registration")
    private val DEVICE_REGISTERED_AT  = longPreferencesKey("device_registered_at")
    private val LOCAL_DATA_MIGRATED   = booleanPreferencesKey("local_data_migrated")
    private val SHOW_ADULT_CONTENT    = booleanPreferencesKey("show_adult_content")
    private val KEYBOARD_WOBBLE       = floatPreferencesKey("keyboard_wobble_intensity")
    private val APP_LANGUAGE          = stringPreferencesKey("app_language")
    private val WELCOME_LANGUAGE      = stringPreferencesKey("welcome_language")
    private val ACTIVE_UI_LANGUAGE    = stringPreferencesKey("active_ui_language")
    private val SEEK_STEP_SECONDS     = intPreferencesKey("seek_step_seconds")
    private val NEXT_POPUP_SECONDS    = intPreferencesKey("next_popup_seconds")
    private val AUTOPLAY_COUNTDOWN_SECONDS = intPreferencesKey("autoplay_countdown_seconds")
    private val AUDIO_PREFERRED_LANGUAGE  = stringPreferencesKey("audio_preferred_language")
    private val AUDIO_SECONDARY_LANGUAGE  = stringPreferencesKey("audio_secondary_language")
    private val SUBTITLE_SECONDARY_LANGUAGE = stringPreferencesKey("subtitle_secondary_language")
    private val TUNNELING_ENABLED          = booleanPreferencesKey("tunneling_enabled")
    private val SUBTITLE_TEXT_SIZE_PERCENT = intPreferencesKey("subtitle_text_size_percent")
    private val SUBTITLE_VERTICAL_OFFSET_PERCENT = intPreferencesKey("subtitle_vertical_offset_percent")
    private val SUBTITLE_BOLD              = booleanPreferencesKey("subtitle_bold")
    /**
     * Unlike the private keys, these internal keys can be referenced anywhere in the same module.
     */
    internal val SUBTITLE_TEXT_COLOR        = intPreferencesKey("subtitle_text_color")
    internal val SUBTITLE_BACKGROUND_COLOR  = intPreferencesKey("subtitle_background_color")
    internal val SUBTITLE_OUTLINE_COLOR     = intPreferencesKey("subtitle_outline_color")
    internal val DEFAULT_PLAYER             = stringPreferencesKey("default_player")
    internal val FRAME_RATE_MATCHING        = booleanPreferencesKey("frame_rate_matching")
    internal val VIDEO_DECODER_MODE         = stringPreferencesKey("video_decoder_mode")
    private val LAST_CATALOG_REFRESH_AT    = longPreferencesKey("last_catalog_refresh_at")

    /**
     * The profile id is appended to a fixed prefix, so profile "p1" stores its token under
     * "trakt_access_token_p1"; the three functions after this one follow the same pattern.
     */
    private fun traktAccessKey(profileId: String)   = stringPreferencesKey("trakt_access_token_$profileId")
    private fun traktRefreshKey(profileId: String)  = stringPreferencesKey("trakt_refresh_token_$profileId")
    private fun traktExpiryKey(profileId: String)   = longPreferencesKey("trakt_token_expiry_$profileId")
    private fun traktUsernameKey(profileId: String) = stringPreferencesKey("trakt_username_$profileId")
    /**
     * Builds one independent timestamp slot per clockKey, so clockKey "x" maps to
     * "last_movies_shows_refresh_at_x".
     */
    private fun lastMoviesShowsRefreshAtKey(clockKey: String) =
        longPreferencesKey("last_movies_shows_refresh_at_$clockKey")

    // Conta Trakt por perfil = um slot (access/refresh/expiry/username) POR
    // profileId.
    fun traktAccessTokenFor(profileId: String): Flow<String?> =
        store.data.map { it[traktAccessKey(profileId)] }
    /**
     * Emits null when the profile has no stored refresh token, for example after
     * clearTraktTokensFor.
     */
    fun traktRefreshTokenFor(profileId: String): Flow<String?> =
        store.data.map { it[traktRefreshKey(profileId)] }
    /**
     * Holds an absolute time in epoch milliseconds, computed by saveTraktTokensFor from the
     * server's lifetime in seconds.
     */
    fun traktTokenExpiryFor(profileId: String): Flow<Long?> =
        store.data.map { it[traktExpiryKey(profileId)] }
    fun traktUsernameFor(profileId: String): Flow<String?> =
        store.data.map { it[traktUsernameKey(profileId)] }

    /**
     * Reads false until the migration writes true; nothing else here sets this flag.
     */
    val traktTokensMigrated: Flow<Boolean> = store.data.map { it[TRAKT_TOKENS_MIGRATED] ?: false }

    val preferredQuality: Flow<String?> = store.data.map { it[PREFERRED_QUALITY] }
    /**
     * Defaults to true when never set, whereas most other boolean settings here default to false.
     */
    val autoplayNext: Flow<Boolean> = store.data.map { it[AUTOPLAY_NEXT] ?: true }
    val autoplayPreviews: Flow<Boolean> = store.data.map { it[AUTOPLAY_PREVIEWS] ?: true }
    val preferLanguageStreams: Flow<Boolean> = store.data.map { it[PREFER_LANGUAGE_STREAMS] ?: false }
    /**
     * Unlike most flags, this one and backgroundPlay suppress repeats, so collectors react only
     * when the value actually flips.
     */
    val showLiveTvTab: Flow<Boolean> = store.data.map { it[SHOW_LIVE_TV_TAB] ?: false }.distinctUntilChanged()
    val backgroundPlay: Flow<Boolean> = store.data.map { it[BACKGROUND_PLAY] ?: false }.distinctUntilChanged()
    val subtitleLanguage: Flow<String?> = store.data.map { it[SUBTITLE_LANGUAGE] }
    val appLocale: Flow<String?> = store.data.map { it[APP_LOCALE] }
    val appRegion: Flow<String?> = store.data.map { it[APP_REGION] }
    /**
     * Reads true while the key is absent; setFirstLaunchDone stores false, and no code here sets
     * it back to true.
     */
    val isFirstLaunch: Flow<Boolean> = store.data.map { it[FIRST_LAUNCH] ?: true }
    val traktBannerDismissed: Flow<Boolean> = store.data.map { it[TRAKT_BANNER_DISMISSED] ?: false }
    // distinctUntilChanged evita que writes não-relacionados no mesmo DataStore
    // disparem re-emissões do mesmo ID.
    val activeProfileId: Flow<String?> = store.data.map { it[ACTIVE_PROFILE_ID] }.distinctUntilChanged()
    /**
     * When the active profile changes, flatMapLatest cancels the previous profile's token Flow and
     * switches to the new one; a null id yields a single null instead of reading any key.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val activeTraktAccessToken: Flow<String?> = activeProfileId.distinctUntilChanged().flatMapLatest { id ->
        if (id == null) flowOf(null) else traktAccessTokenFor(id)
    }
    /**
     * Uses the same switching as activeTraktAccessToken, but over the per-profile username key.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val activeTraktUsername: Flow<String?> = activeProfileId.distinctUntilChanged().flatMapLatest { id ->
        if (id == null) flowOf(null) else traktUsernameFor(id)
    }
    val localDataMigrated: Flow<Boolean> = store.data.map { it[LOCAL_DATA_MIGRATED] ?: false }
    val showAdultContent: Flow<Boolean> = store.data.map { it[SHOW_ADULT_CONTENT] ?: false }
    /**
     * Falls back to 3.0f when the key is absent; the setter stores any float without clamping.
     */
    val keyboardWobbleIntensity: Flow<Float> = store.data.map { it[KEYBOARD_WOBBLE] ?: 3.0f }
    val appLanguage: Flow<String?> = store.data.map { it[APP_LANGUAGE] }
    val welcomeLanguage: Flow<String?> = store.data.map { it[WELCOME_LANGUAGE] }

    /// Segundos de cada toque em avançar/voltar no player.
    val seekStepSeconds: Flow<Int> = store.data.map { it[SEEK_STEP_SECONDS] ?: 10 }

    /// Antecedência, em segundos, do popup de próximo episódio.
    val nextPopupSeconds: Flow<Int> = store.data.map { it[NEXT_POPUP_SECONDS] ?: 30 }

    /// Segundos da contagem regressiva antes de o próximo episódio começar
    /// sozinho.
    val autoplayCountdownSeconds: Flow<Int> = store.data.map { it[AUTOPLAY_COUNTDOWN_SECONDS] ?: 0 }

    /// Idioma preferido para o ÁUDIO.
    val audioPreferredLanguage: Flow<String?> = store.data.map { it[AUDIO_PREFERRED_LANGUAGE] }

    /// Idioma da interface do app.
    val activeUiLanguage: Flow<String?> = store.data.map { it[ACTIVE_UI_LANGUAGE] }

    /// Idioma de CONTEÚDO: acompanha o da interface.
    val contentLanguage: Flow<String?> = store.data.map { it[ACTIVE_UI_LANGUAGE] }.distinctUntilChanged()

    /// Idioma da segunda faixa de áudio.
    val audioSecondaryLanguage: Flow<String?> = store.data.map { it[AUDIO_SECONDARY_LANGUAGE] }

    /// Idioma da segunda faixa de legenda.
    val subtitleSecondaryLanguage: Flow<String?> = store.data.map { it[SUBTITLE_SECONDARY_LANGUAGE] }

    /// Reprodução em modo tunneling.
    val tunnelingEnabled: Flow<Boolean> = store.data.map { it[TUNNELING_ENABLED] ?: false }

    /// Tamanho da legenda em %, faixa 50–200%.
    val subtitleTextSizePercent: Flow<Int> = store.data.map { it[SUBTITLE_TEXT_SIZE_PERCENT] ?: 100 }

    /// Deslocamento vertical da legenda em %, faixa 0–40%.
    val subtitleVerticalOffsetPercent: Flow<Int> = store.data.map { it[SUBTITLE_VERTICAL_OFFSET_PERCENT] ?: 0 }

    /// Legenda em negrito.
    val subtitleBold: Flow<Boolean> = store.data.map { it[SUBTITLE_BOLD] ?: false }

    /// Cor do texto da legenda (ARGB).
    val subtitleTextColor: Flow<Int> = store.data.map { it[SUBTITLE_TEXT_COLOR] ?: 0xFFFFFFFF.toInt() }

    /// Cor de fundo da legenda (ARGB).
    val subtitleBackgroundColor: Flow<Int> = store.data.map { it[SUBTITLE_BACKGROUND_COLOR] ?: 0xA0000000.toInt() }

    /// Cor do contorno da legenda (ARGB).
    val subtitleOutlineColor: Flow<Int> = store.data.map { it[SUBTITLE_OUTLINE_COLOR] ?: 0xFF000000.toInt() }

    /// Qual player abre primário ao assistir algo.
    val defaultPlayer: Flow<String?> = store.data.map { it[DEFAULT_PLAYER] }

    /// Casar o modo de exibição à taxa de quadros do vídeo.
    val frameRateMatching: Flow<Boolean> = store.data.map { it[FRAME_RATE_MATCHING] ?: false }

    /// Modo de decodificação de vídeo.
    val videoDecoderMode: Flow<String?> = store.data.map { it[VIDEO_DECODER_MODE] }

    /// Momento da última atualização do catálogo.
    val lastCatalogRefreshAt: Flow<Long> = store.data.map { it[LAST_CATALOG_REFRESH_AT] ?: 0L }

    /// Momento da última atualização de Filmes+Séries para a chave dada.
    fun lastMoviesShowsRefreshAtFor(clockKey: String): Flow<Long> =
        store.data.map { it[lastMoviesShowsRefreshAtKey(clockKey)] ?: 0L }

    /**
     * Resolves the id in three tiers: a hash of ANDROID_ID when available, then a previously
     * stored id, and otherwise a new random UUID that is persisted. The hashed id is never written
     * to the store, so it is recomputed on each call.
     */
    suspend fun getOrCreateDeviceId(): String {
        // Quando há um identificador estável do aparelho (ANDROID_ID), o id é
        // derivado DETERMINISTICAMENTE dele em vez de sortear um UUID.
        stableDeviceId()?.let { return it }
        // Sem ANDROID_ID confiável: reaproveita o id persistido ou grava um novo.
        store.data.map { it[DEVICE_ID] }.first()?.let { return it }
        // Only reached when there is no usable ANDROID_ID and DEVICE_ID is absent; later calls
        // return this stored value from the step above.
        val newId = UUID.randomUUID().toString()
        store.edit { it[DEVICE_ID] = newId }
        return newId
    }

    /// Id salvo no DataStore que difere do id estável do aparelho; nulo se não
    /// houver id estável ou nada a remover.
    suspend fun legacyDeviceIdToRemove(): String? {
        // With no usable ANDROID_ID, any stored id is still the one getOrCreateDeviceId returns,
        // so nothing is reported for removal.
        val stableId = stableDeviceId() ?: return null
        val savedId = store.data.map { it[DEVICE_ID] }.first()
        // Returns the stored id only when it exists and differs from the hash; for example, a
        // stored UUID alongside a valid ANDROID_ID is returned, while an equal or absent stored
        // value gives null.
        return if (savedId != null && savedId != stableId) savedId else null
    }

    /**
     * After this, getOrCreateDeviceId on a device without a usable ANDROID_ID creates and stores a
     * new UUID.
     */
    suspend fun clearLegacyDeviceId() { store.edit { it.remove(DEVICE_ID) } }

    // SHA-256 de "doevstream-device|<pacote>|<ANDROID_ID>", em hex e cortado em
    // 32 caracteres. Nulo se o ANDROID_ID faltar, estiver em branco ou for o
    // valor fixo 9774d56d682e549c.
    private fun stableDeviceId(): String? = runCatching {
        // runCatching turns any exception thrown by the lookup into null, which then falls through
        // to the stored or random id path.
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }.getOrNull()?.takeIf { it.isNotBlank() && it != "9774d56d682e549c" }
        ?.let {
            // SHA-256 yields 32 bytes, so "%02x" gives 64 lowercase hex characters and take(32)
            // keeps the first 16 bytes' worth. The same package name and ANDROID_ID always produce
            // the same id.
            MessageDigest.getInstance("SHA-256")
                .digest("doevstream-device|${context.packageName}|$it".toByteArray())
                .joinToString("") { b -> "%02x".format(b) }.take(32)
        }

    /**
     * Reads one snapshot so the fingerprint and timestamp come from the same state; returns (null,
     * 0L) if setDeviceRegistration was never called.
     */
    suspend fun deviceRegistration(): Pair<String?, Long> =
        store.data.first().let { Pair(it[DEVICE_REGISTRATION], it[DEVICE_REGISTERED_AT] ?: 0L) }

    // Move, uma única vez, o token Trakt global antigo para o perfil ativo.
    suspend fun migrateGlobalTraktTokenToActiveProfile() {
        // Once the flag is true, later calls return here without touching any key.
        if (traktTokensMigrated.first()) return
        val globalToken = store.data.first()[TRAKT_ACCESS_TOKEN]
        val activeId = activeProfileId.first()
        // A blank token marks the migration done but leaves the global keys in place. With no
        // active profile yet, nothing is marked and a later call tries again.
        if (globalToken.isNullOrBlank()) {
            // Nothing needs moving, so only the flag is set and any other global keys stay where
            // they are.
            store.edit { it[TRAKT_TOKENS_MIGRATED] = true }
            return
        }
        // Returns without setting the flag, so the migration runs again on the next call once a
        // profile id is stored.
        if (activeId == null) return
        // Each first() takes its own snapshot; these reads happen outside the edit below, so a
        // write between them and the edit is not seen.
        val globalRefresh = store.data.first()[TRAKT_REFRESH_TOKEN]
        val globalExpiry = store.data.first()[TRAKT_TOKEN_EXPIRY] ?: 0L
        val globalUsername = store.data.first()[TRAKT_USERNAME]
        // Copying to the profile keys, deleting the global ones and setting the flag happen in one
        // transaction, so a failure leaves either the old layout or the new one. A missing global
        // expiry is written as 0L, while a missing refresh token or username is simply not
        // written.
        store.edit {
            it[traktAccessKey(activeId)] = globalToken
            if (globalRefresh != null) it[traktRefreshKey(activeId)] = globalRefresh
            it[traktExpiryKey(activeId)] = globalExpiry
            if (globalUsername != null) it[traktUsernameKey(activeId)] = globalUsername
            it.remove(TRAKT_ACCESS_TOKEN)
            it.remove(TRAKT_REFRESH_TOKEN)
            it.remove(TRAKT_TOKEN_EXPIRY)
            it.remove(TRAKT_USERNAME)
            it[TRAKT_TOKENS_MIGRATED] = true
        }
    }

    /**
     * The refresh token and expiry are written together with the access token, overwriting any
     * earlier values for this profile; the username is stored separately by saveTraktUsernameFor.
     */
    suspend fun saveTraktTokensFor(profileId: String, accessToken: String, refreshToken: String, expiresIn: Int) {
        store.edit {
            it[traktAccessKey(profileId)] = accessToken
            it[traktRefreshKey(profileId)] = refreshToken
            // expiresIn is converted from seconds to an absolute millisecond time; multiplying by
            // 1000L promotes to Long so large lifetimes don't overflow Int. For example, expiresIn
            // 3600 at now = 1,000,000 stores 4,600,000.
            it[traktExpiryKey(profileId)] = System.currentTimeMillis() + (expiresIn * 1000L)
        }
    }
    suspend fun saveTraktUsernameFor(profileId: String, username: String) {
        store.edit { it[traktUsernameKey(profileId)] = username }
    }
    /**
     * Removes all four per-profile keys, including the username, in one edit; the active* Flows
     * then emit null if this is the active profile.
     */
    suspend fun clearTraktTokensFor(profileId: String) {
        store.edit {
            it.remove(traktAccessKey(profileId))
            it.remove(traktRefreshKey(profileId))
            it.remove(traktExpiryKey(profileId))
            it.remove(traktUsernameKey(profileId))
        }
    }
    suspend fun setPreferredQuality(quality: String) { store.edit { it[PREFERRED_QUALITY] = quality } }
    suspend fun setAutoplayNext(value: Boolean) { store.edit { it[AUTOPLAY_NEXT] = value } }
    suspend fun setAutoplayPreviews(value: Boolean) { store.edit { it[AUTOPLAY_PREVIEWS] = value } }
    suspend fun setPreferLanguageStreams(value: Boolean) { store.edit { it[PREFER_LANGUAGE_STREAMS] = value } }
    suspend fun setShowLiveTvTab(value: Boolean) { store.edit { it[SHOW_LIVE_TV_TAB] = value } }
    suspend fun setBackgroundPlay(value: Boolean) { store.edit { it[BACKGROUND_PLAY] = value } }
    suspend fun setSubtitleLanguage(lang: String) { store.edit { it[SUBTITLE_LANGUAGE] = lang } }
    suspend fun setAppLocale(locale: String) { store.edit { it[APP_LOCALE] = locale } }
    /**
     * Writes both keys in one edit, so appLocale and appRegion collectors never see a new locale
     * paired with the old region.
     */
    suspend fun setLocaleAndRegion(locale: String, region: String) {
        store.edit { it[APP_LOCALE] = locale; it[APP_REGION] = region }
    }
    suspend fun setFirstLaunchDone() { store.edit { it[FIRST_LAUNCH] = false } }
    suspend fun dismissTraktBanner() { store.edit { it[TRAKT_BANNER_DISMISSED] = true } }
    /**
     * Because activeProfileId is built with distinctUntilChanged, writing the id already stored
     * causes no switch in the Trakt Flows.
     */
    suspend fun setActiveProfileId(id: String) { store.edit { it[ACTIVE_PROFILE_ID] = id } }
    /**
     * Removing the id makes activeProfileId emit null, which in turn makes activeTraktAccessToken
     * and activeTraktUsername emit null.
     */
    suspend fun clearActiveProfileId() { store.edit { it.remove(ACTIVE_PROFILE_ID) } }
    suspend fun setLocalDataMigrated(value: Boolean) { store.edit { it[LOCAL_DATA_MIGRATED] = value } }
    suspend fun setShowAdultContent(value: Boolean) { store.edit { it[SHOW_ADULT_CONTENT] = value } }
    suspend fun setKeyboardWobbleIntensity(value: Float) { store.edit { it[KEYBOARD_WOBBLE] = value } }
    suspend fun setAppLanguage(code: String) { store.edit { it[APP_LANGUAGE] = code } }
    /// Troca a interface para esta localidade — o idioma de CONTEÚDO acompanha
    /// na mesma escrita.
    suspend fun setActiveUiLanguage(code: String) {
        // contentLanguage reads this same key, so this single write updates both activeUiLanguage
        // and contentLanguage.
        store.edit { it[ACTIVE_UI_LANGUAGE] = code }
    }

    /// Primeira escolha (boas-vindas): vira idioma do app, idioma de
    /// boas-vindas e (sem faixa salva) o de áudio preferido.
    suspend fun applyWelcomeLanguage(code: String) {
        // All three writes share one transaction; the audio check reads the value being edited, so
        // it sees the latest stored language.
        store.edit {
            it[APP_LANGUAGE] = code
            it[WELCOME_LANGUAGE] = code
            // An existing non-blank audio choice is kept, so with "en" already stored, applying
            // "pt" leaves audio at "en"; an empty or absent value is replaced with the code.
            if (it[AUDIO_PREFERRED_LANGUAGE].isNullOrBlank()) {
                it[AUDIO_PREFERRED_LANGUAGE] = code
            }
        }
    }

    suspend fun setSeekStepSeconds(value: Int) {
        // Clamped to 3..30 seconds, so 1 is stored as 3 and 45 as 30.
        store.edit { it[SEEK_STEP_SECONDS] = value.coerceIn(3, 30) }
    }

    suspend fun setNextPopupSeconds(value: Int) {
        // Clamped to 0..300 seconds, so a negative value is stored as 0 and 600 as 300.
        store.edit { it[NEXT_POPUP_SECONDS] = value.coerceIn(0, 300) }
    }

    suspend fun setAutoplayCountdownSeconds(value: Int) {
        // Clamped to 2..60 seconds, so 0 is stored as 2 and 90 as 60.
        store.edit { it[AUTOPLAY_COUNTDOWN_SECONDS] = value.coerceIn(2, 60) }
    }

    suspend fun setAudioPreferredLanguage(lang: String) { store.edit { it[AUDIO_PREFERRED_LANGUAGE] = lang } }
    suspend fun setAudioSecondaryLanguage(lang: String) { store.edit { it[AUDIO_SECONDARY_LANGUAGE] = lang } }
    suspend fun setSubtitleSecondaryLanguage(lang: String) { store.edit { it[SUBTITLE_SECONDARY_LANGUAGE] = lang } }
    suspend fun setTunnelingEnabled(value: Boolean) { store.edit { it[TUNNELING_ENABLED] = value } }
    suspend fun setSubtitleTextSizePercent(value: Int) {
        // Clamped to 50..200 percent, so 20 is stored as 50 and 250 as 200.
        store.edit { it[SUBTITLE_TEXT_SIZE_PERCENT] = value.coerceIn(50, 200) }
    }
    suspend fun setSubtitleVerticalOffsetPercent(value: Int) {
        // Clamped to 0..40 percent, so -5 is stored as 0 and 55 as 40.
        store.edit { it[SUBTITLE_VERTICAL_OFFSET_PERCENT] = value.coerceIn(0, 40) }
    }
    suspend fun setSubtitleBold(value: Boolean) { store.edit { it[SUBTITLE_BOLD] = value } }
    /**
     * Colors are stored as packed ARGB ints exactly as given, with no range or alpha check.
     */
    suspend fun setSubtitleTextColor(value: Int) { store.edit { it[SUBTITLE_TEXT_COLOR] = value } }
    suspend fun setSubtitleBackgroundColor(value: Int) { store.edit { it[SUBTITLE_BACKGROUND_COLOR] = value } }
    suspend fun setSubtitleOutlineColor(value: Int) { store.edit { it[SUBTITLE_OUTLINE_COLOR] = value } }
    suspend fun setDefaultPlayer(value: String) { store.edit { it[DEFAULT_PLAYER] = value } }
    suspend fun setFrameRateMatching(value: Boolean) { store.edit { it[FRAME_RATE_MATCHING] = value } }
    suspend fun setVideoDecoderMode(value: String) { store.edit { it[VIDEO_DECODER_MODE] = value } }

    suspend fun setLastCatalogRefreshAt(value: Long) {
        // Overwrites the previous timestamp; readers see 0L until this has been written.
        store.edit { it[LAST_CATALOG_REFRESH_AT] = value }
    }

    suspend fun setLastMoviesShowsRefreshAtFor(clockKey: String, value: Long) {
        // Only the slot for this clockKey changes; timestamps stored under other keys are
        // untouched.
        store.edit { it[lastMoviesShowsRefreshAtKey(clockKey)] = value }
    }

    suspend fun setDeviceRegistration(fingerprint: String, at: Long) {
        // Both values are written in one transaction, so deviceRegistration never returns a
        // fingerprint paired with a stale timestamp.
        store.edit {
            it[DEVICE_REGISTRATION] = fingerprint
            it[DEVICE_REGISTERED_AT] = at
        }
    }
}
