package com.norteren.doevstream.feature.settings

/**
 * Immutable settings snapshot; change a field with copy(), and structural equality means a copy
 * with identical values compares equal to the old one. Each default is the value shown until
 * something else is set. Colors above 0x7FFFFFFF are Long literals in Kotlin and need toInt():
 * 0xFFFFFFFF becomes -1 and 0xFF000000 becomes -16777216, both still reading as AARRGGBB. Empty
 * language strings mean "none" or "follow device", never a language code.
 */
data class SettingsUiState(
    val traktAuth: TraktAuthState = TraktAuthState(),
    val preferredQuality: String = "Auto",
    val autoplayNext: Boolean = true,
    val autoplayPreviews: Boolean = true,
    val subtitleLanguage: String = "off",
    val cacheCleared: Boolean = false,
    val showAdultContent: Boolean = false,
    val keyboardWobbleIntensity: Float = 1.0f,
    // Empty = follow device locale; any other value is a language tag.
    val appLanguage: String = "",
    /** Seconds skipped per seek step. */
    val seekStepSeconds: Int = 10,
    /** Seconds before end-of-episode that the "play the next file"
     *  popup appears. */
    val nextPopupSeconds: Int = 20,
    /** Countdown length (seconds) for the up-next auto-advance. */
    val autoplayCountdownSeconds: Int = 20,
    /** When true, stream picking prefers entries matching the user's
     *  language. Defaults OFF. */
    val preferLanguageStreams: Boolean = false,
    /** Show / hide the Live TV tab. */
    val showLiveTvTab: Boolean = true,
    /** Keep playback audio running when the app goes to the background.
     *  OFF by default. */
    val backgroundPlay: Boolean = false,
    /** Preferred audio language code ("en", "ja", ...). Empty string =
     *  no preference. */
    val audioPreferredLanguage: String = "",
    /** Fallback audio language used when [audioPreferredLanguage] has
     *  no match. Empty = no fallback. */
    val audioSecondaryLanguage: String = "",
    /** Secondary subtitle language code. Empty string = none. */
    val subtitleSecondaryLanguage: String = "",
    /** Tunneling toggle for the player. Default OFF. */
    val tunnelingEnabled: Boolean = false,
    /** Subtitle text scale in percent; 100 is the default size. */
    val subtitleTextSizePercent: Int = 100,
    /** Vertical offset of the subtitle block in percent. */
    val subtitleVerticalOffsetPercent: Int = 0,
    /** Bold subtitle text toggle. */
    val subtitleBold: Boolean = false,
    /** AARRGGBB color ints for each subtitle layer. Defaults:
     *  white text, transparent background, black outline. */
    val subtitleTextColor: Int = 0xFFFFFFFF.toInt(),
    val subtitleBackgroundColor: Int = 0x00000000,
    val subtitleOutlineColor: Int = 0xFF000000.toInt(),
    /** Default player selector. Defaults to the in-app player. */
    val defaultPlayer: String = "exoplayer",
    /** When true, the player matches the display to the content's frame
     *  rate. Off by default. */
    val frameRateMatching: Boolean = false,
    /** Hardware vs software video decoder preference. "hardware" is the
     *  default. */
    val videoDecoderMode: String = "hardware",
    /** Name of the active watch profile; null until the profiles are known. */
    val activeProfileName: String? = null,
    val isLoading: Boolean = false,
    val isSaving: Boolean = false,
    val isSyncing: Boolean = false,
    /** Focused row of the settings list. */
    val selectedIndex: Int = 0,
)
