package unnamed

/**
 * Node element that creates and updates [b24] nodes.
 */
internal data class LegacyAdaptingPlatformTextInputModifier(
    val serviceAdapter: mf,
    val legacyTextFieldState: i24,
    val textFieldSelectionManager: zh7,
) : ys4<b24>() {

    /**
     * create and update use the same three values, so a new node matches an updated one.
     */
    override fun create(): b24 =
        b24(
            serviceAdapter,
            legacyTextFieldState,
            textFieldSelectionManager,
        )

    override fun update(node: b24) {
        // Detach the node from its previous adapter before switching adapters.
        if (node.isAttached) {
            node.q.d()
            node.q.k(node)
        }
        node.q = serviceAdapter
        // Only an attached node registers itself as the new adapter's node.
        if (node.isAttached) {
            val adapter = node.q
            if (adapter.a != null) {
                q63.c("Expected textInputModifierNode to be null")
            }
            adapter.a = node
        }
        // State and selection manager are replaced whether or not the node is attached.
        node.r = legacyTextFieldState
        node.s = textFieldSelectionManager
    }

    override fun inspectableProperties(info: v73) {
        // No inspectable properties.
    }
}
