package com.norteren.doevstream.tv.ui.home

import com.norteren.doevstream.core.database.entity.AddonEntity

/** Compose LazyListScope.items(contentType) için delegesi — index'i item'a çevirip contentType'a verir */
internal class AddonItemsContentType(
    private val contentType: (AddonEntity) -> Any,
    private val items: List<AddonEntity>,
) : (Int) -> Any {
    /**
     * This must use the same list the LazyList counts, or idx can fall outside it and throw.
     */
    override fun invoke(idx: Int): Any = contentType(items[idx])
}
