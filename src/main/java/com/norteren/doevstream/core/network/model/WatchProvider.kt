/*
 * Holds a provider name together with its logo URL, both as plain strings.
 */
package com.norteren.doevstream.core.network.model

data class WatchProvider(val name: String, val logoUrl: String)
