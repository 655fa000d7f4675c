/*
 * Builds a RemoteKeyboardInputNode on create. On recomposition, update pushes query and both
 * callbacks into the existing node; kind reaches the node only at creation.
 */
package com.norteren.doevstream.tv.ui.search

import androidx.compose.ui.node.ModifierNodeElement

internal data class RemoteKeyboardInputElement(
    val query: String,
    val onQueryChange: (String) -> Unit,
    val kind: RemoteInputKind,
    val onSubmit: (() -> Unit)?,
) : ModifierNodeElement<RemoteKeyboardInputNode>() {
    override fun create(): RemoteKeyboardInputNode =
        RemoteKeyboardInputNode(query, onQueryChange, kind, onSubmit)

    override fun update(node: RemoteKeyboardInputNode) {
        node.update(query, onQueryChange, onSubmit)
    }
}
