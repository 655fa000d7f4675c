package com.norteren.doevstream.feature.iptv.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.norteren.doevstream.feature.livetv.R
import java.util.Locale

// Chip de país de la lista: las claves "*rec", "*fav" y "" son las entradas de
// recientes, favoritos y "otros"; el resto se rotula con el nombre del país.
internal class CountryItemContent(
    private val items: List<CountryItem>,
    private val locale: Locale,
    private val vm: IptvViewModel,
    private val countryState: State<String>,
) {
    @Composable
    fun Content(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Special keys are matched first, so "*rec", "*fav" and the empty key never reach
        // countryLabel.
        val label = when (item.key) {
            "*rec" -> "\u21ba " + stringResource(R.string.live_src_recents)
            "*fav" -> "\u2605 " + stringResource(R.string.live_src_favorites)
            "" -> stringResource(com.norteren.doevstream.feature.iptv.R.string.iptv_other)
            else -> countryLabel(item, locale)
        }
        // Selected when the key equals the current country; tapping passes the raw key, special
        // ones included.
        Chip(label, item.key == countryState.value) {
            vm.selectCountry(item.key)
        }
    }
}
