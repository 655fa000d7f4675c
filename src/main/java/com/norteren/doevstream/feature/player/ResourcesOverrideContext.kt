package com.norteren.doevstream.feature.player

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources

/**
 * A [ContextWrapper] that overrides only [getResources], leaving the base context's
 * theme, assets and system services intact. Used to resolve strings (and other app
 * resources) against the chosen app locale while keeping the host activity's theme.
 */
internal class ResourcesOverrideContext(base: Context, private val res: Resources) : ContextWrapper(base) {

    /**
     * Every resource lookup through this context uses res, so strings resolve in the chosen locale
     * while the theme and services still come from the base.
     */
    override fun getResources() = res
}
