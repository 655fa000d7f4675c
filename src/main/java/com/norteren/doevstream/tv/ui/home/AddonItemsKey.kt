package com.norteren.doevstream.tv.ui.home

import com.norteren.doevstream.core.database.entity.AddonEntity

/** Compose LazyListScope.items(key) için key delegesi — index'i item'a çevirip key'e verir */
internal class AddonItemsKey(
    private val key: (AddonEntity) -> Any,
    private val items: List<AddonEntity>,
) : (Int) -> Any {
    /**
     * An idx outside items throws. Otherwise the key follows the item, not its position.
     */
    override fun invoke(idx: Int): Any = key(items[idx])
}
