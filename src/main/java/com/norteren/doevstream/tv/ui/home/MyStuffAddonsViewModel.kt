package com.norteren.doevstream.tv.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norteren.doevstream.core.common.KidsMode
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.database.entity.AddonEntity
import com.norteren.doevstream.core.supabase.WatchProfileRepository
import com.norteren.doevstream.feature.addons.isBuiltIn
import com.norteren.doevstream.feature.home.CatalogRepository
import com.norteren.doevstream.feature.home.HomeContentRow
import com.norteren.doevstream.feature.home.isLiveCatalog
import com.norteren.doevstream.feature.home.toContentItem
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.stateIn

/**
 * The add-on rows of the TV home's My Stuff tab, shown below My List: one row per catalog of the
 * profile's own (not built-in) enabled add-ons. Live TV catalogs and adult add-ons (the Adult tab
 * shows those) are left out, and a kids profile gets no add-on rows, since their titles carry no
 * rating check.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class MyStuffAddonsViewModel(
    private val catalogRepository: CatalogRepository,
    appPreferences: AppPreferences,
    watchProfileRepository: WatchProfileRepository,
) : ViewModel() {

    private val isKids = combine(
        appPreferences.activeProfileId,
        watchProfileRepository.observeAll(),
    ) { activeId, profiles -> KidsMode.isActive(activeId, profiles) }
        .distinctUntilChanged()

    val addonRows: StateFlow<List<HomeContentRow>> = isKids
        .flatMapLatest { kids -> if (kids) flowOf(emptyList()) else catalogRepository.getEnabledAddons() }
        .mapLatest { addons -> loadRows(addons.filter { !it.isBuiltIn && !isAdultAddon(it) }) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    private fun isAdultAddon(addon: AddonEntity): Boolean =
        catalogRepository.parseManifest(addon.manifestJson)?.behaviorHints?.adult == true

    /** One row per catalog of [addons], in add-on then catalog order; empty rows are left out. */
    private suspend fun loadRows(addons: List<AddonEntity>): List<HomeContentRow> = coroutineScope {
        addons.flatMap { addon ->
            val manifest = catalogRepository.parseManifest(addon.manifestJson) ?: return@flatMap emptyList()
            val base = addon.manifestUrl.removeSuffix("/manifest.json")
            manifest.catalogs.filter { !isLiveCatalog(it.type) }.map { catalog ->
                async {
                    // A failed fetch comes back empty, so its row is dropped below.
                    val items = catalogRepository.fetchCatalog(base, catalog.type, catalog.id).map { it.toContentItem() }
                    HomeContentRow(catalog.name, items, type = catalog.type, catalogId = catalog.id, addonBase = base)
                }
            }
        }.awaitAll().filter { it.items.isNotEmpty() }
    }
}
