/*
 * A shared string callback that ignores every value it receives.
 */
package com.norteren.doevstream.feature.player

internal object NoOpStringHandler : (String) -> Unit {
    override fun invoke(value: String) {}
}
