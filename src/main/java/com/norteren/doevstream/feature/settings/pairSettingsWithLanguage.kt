/*
 * Pairs nullable settings and language in the order SettingsPushCollector destructures.
 */
package com.norteren.doevstream.feature.settings

import com.norteren.doevstream.core.supabase.RemoteUserSettings

internal fun combineSettings(settings: RemoteUserSettings?, language: String?) = Pair(settings, language)
