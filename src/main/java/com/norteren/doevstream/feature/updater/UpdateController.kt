/*
 * Holds only a file-private log tag, the same string the updater's other logs use.
 */
package com.norteren.doevstream.feature.updater

/**
 * Private, so it does not clash with the TAG in UpdateEngine.kt.
 */
private const val TAG = "AppUpdate"
