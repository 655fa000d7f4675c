package com.norteren.doevstream.tv.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norteren.doevstream.core.common.KidsMode
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.database.entity.AddonEntity
import com.norteren.doevstream.core.network.ContentPolicy
import com.norteren.doevstream.core.supabase.WatchProfileRepository
import com.norteren.doevstream.feature.home.CatalogRepository
import com.norteren.doevstream.feature.home.HomeContentRow
import com.norteren.doevstream.feature.home.toContentItem
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * The TV home's Adult tab. The tab is offered only when the build allows adult content
 * ([ContentPolicy.adultAllowed]), the "show adult content" setting is on, the active profile is
 * not a kids profile and at least one enabled add-on declares `behaviorHints.adult`. Its rows are
 * the catalogs of those add-ons.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class AdultViewModel(
    private val catalogRepository: CatalogRepository,
    appPreferences: AppPreferences,
    watchProfileRepository: WatchProfileRepository,
) : ViewModel() {

    /** True while the active profile is a kids profile. */
    val isKids: StateFlow<Boolean> = combine(
        appPreferences.activeProfileId,
        watchProfileRepository.observeAll(),
    ) { activeId, profiles -> KidsMode.isActive(activeId, profiles) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /** The enabled add-ons that declare adult content, only while adult content is allowed. */
    private val adultAddons = combine(
        appPreferences.showAdultContent,
        isKids,
    ) { show, kids -> ContentPolicy.adultAllowed && show && !kids }
        .distinctUntilChanged()
        .flatMapLatest { allowed ->
            if (!allowed) flowOf(emptyList())
            else catalogRepository.getEnabledAddons().map { addons -> addons.filter { isAdultAddon(it) } }
        }

    val showAdultTab: StateFlow<Boolean> = adultAddons
        .map { it.isNotEmpty() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    val adultRows: StateFlow<List<HomeContentRow>> = adultAddons
        .mapLatest { addons -> loadRows(addons) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    private fun isAdultAddon(addon: AddonEntity): Boolean =
        catalogRepository.parseManifest(addon.manifestJson)?.behaviorHints?.adult == true

    /** One row per catalog of [addons], in add-on then catalog order; empty rows are left out. */
    private suspend fun loadRows(addons: List<AddonEntity>): List<HomeContentRow> = coroutineScope {
        addons.flatMap { addon ->
            val manifest = catalogRepository.parseManifest(addon.manifestJson) ?: return@flatMap emptyList()
            val base = addon.manifestUrl.removeSuffix("/manifest.json")
            manifest.catalogs.map { catalog ->
                async {
                    // A failed fetch comes back empty, so its row is dropped below.
                    val items = catalogRepository.fetchCatalog(base, catalog.type, catalog.id).map { it.toContentItem() }
                    HomeContentRow(catalog.name, items, type = catalog.type, catalogId = catalog.id, addonBase = base)
                }
            }
        }.awaitAll().filter { it.items.isNotEmpty() }
    }
}
