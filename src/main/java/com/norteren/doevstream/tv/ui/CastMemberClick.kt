/*
 * Click callback that sends the captured cast member's id to onCastClick.
 */
package com.norteren.doevstream.tv.ui

import com.norteren.doevstream.core.network.model.TmdbCastMember

internal class CastMemberClick(
    private val onCastClick: (Int) -> Unit,
    private val member: TmdbCastMember,
) : () -> Unit {

    override fun invoke() {
        onCastClick(member.id)
    }
}
