package com.norteren.doevstream.tv.ui.home

/** Compose LazyListScope.items için her item'a null döndüren varsayılan delege */
internal object AddonItemsNullKey : (Any?) -> Nothing? {
    /**
     * The argument is ignored, and every item gets the same null value.
     */
    override fun invoke(addon: Any?): Nothing? = null
}
