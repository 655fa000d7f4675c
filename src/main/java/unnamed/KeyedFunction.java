/*
 * Packs many one-argument functions into one class, with kind picking the branch in invoke. Most
 * branches cast the argument and pass it to a screen, view model, vault or repository handler. A
 * few build values inline: a key:value string from a map entry, a qx3 from a two-element list, a
 * node's y44 parent, or c=d text. Kinds 13 and 17 to 20 return the unit value, 12 returns null,
 * and every kind above 28 or below 0 goes to onSelection.
 */
package unnamed;

import androidx.media3.ui.PlayerView;

import com.norteren.doevstream.feature.home.LiveChannelPlayability;
import com.norteren.doevstream.feature.iptv.data.GroupCount;
import com.norteren.doevstream.feature.iptv.data.IptvRedact;
import com.norteren.doevstream.feature.iptv.data.IptvVault;
import com.norteren.doevstream.feature.iptv.ui.CountryItem;
import com.norteren.doevstream.feature.iptv.ui.IptvPhonePageKt;
import com.norteren.doevstream.feature.iptv.ui.IptvTenFootPageKt;
import com.norteren.doevstream.feature.iptv.ui.IptvTvPanelKt;
import com.norteren.doevstream.feature.iptv.ui.IptvViewModel;
import com.norteren.doevstream.feature.livetv.LiveChannel;
import com.norteren.doevstream.feature.livetv.LiveGuideViewModel;
import com.norteren.doevstream.feature.livetv.catalog.LiveCatalogRepository;
import com.norteren.doevstream.feature.livetv.ui.LiveFullscreenKt;
import com.norteren.doevstream.feature.livetv.ui.LiveGuideKt;

import java.util.List;
import java.util.Map;

public final class KeyedFunction implements ki2 {
    public final byte kind;

    @Override
    public final Object invoke(Object obj) {
        // unit is the shared result for branches that only have side effects.
        v48 unit = v48.a;
        switch (this.kind) {
            case 0:
                return IptvPhonePageKt.onCountryItem((CountryItem) obj);
            case 1:
                return IptvPhonePageKt.onLiveChannel((LiveChannel) obj);
            case 2:
                return IptvRedact.redactKey((zd4) obj);
            case 3:
                return IptvRedact.redactValue((zd4) obj);
            case 4:
                return IptvTenFootPageKt.onGroupCount((GroupCount) obj);
            case 5:
                return IptvTvPanelKt.onToggle((Boolean) obj);
            case 6:
                return IptvTvPanelKt.onQuery((String) obj);
            case 7:
                return IptvTvPanelKt.onInput((String) obj);
            case 8:
                return IptvVault.configure((gh3) obj);
            case 9:
                return IptvViewModel.onChannel((LiveChannel) obj);
            case 10: {
                // Case 10 sets c on the builder in place and returns unit, not the builder.
                gh3 builder = (gh3) obj;
                builder.c = true;
                return unit;
            }
            case 11: {
                // Case 11 adds the key through y57.a, then ':' and the value's text. A null value
                // appends the text "null".
                Map.Entry entry = (Map.Entry) obj;
                String key = (String) entry.getKey();
                Object value = entry.getValue();
                StringBuilder builder = new StringBuilder();
                y57.a(builder, key);
                return builder.append(':').append(value).toString();
            }
            case 12:
                return null;
            case 13:
                return unit;
            case 14: {
                List values = (List) obj;
                // Needs at least two Number elements, so [3, 7] becomes qx3(3, 7). A shorter list
                // throws IndexOutOfBoundsException, and a non-number throws ClassCastException.
                return new qx3(((Number) values.get(0)).intValue(), ((Number) values.get(1)).intValue());
            }
            case 15:
                return by1.q;
            case 16:
                // Boxed as an Integer, since invoke returns Object.
                return -1;
            case 17:
            case 18:
            case 19:
            case 20:
                return unit;
            case 21: {
                y44 node = (y44) obj;
                df4 parent = node.e;
                // Returns e only when it is itself a y44; otherwise, a null e included, the result
                // is null.
                return parent instanceof y44 ? (y44) parent : null;
            }
            case 22: {
                y44 node = (y44) obj;
                // Null c or d fields print as the text "null".
                return node.c + "=" + node.d;
            }
            case 23:
                return LiveCatalogRepository.configure((gh3) obj);
            case 24:
                return LiveChannelPlayability.fromByte((Byte) obj);
            case 25:
                return LiveFullscreenKt.onPlayerView((PlayerView) obj);
            case 26:
                return LiveGuideKt.onGuideItem((uo3) obj);
            case 27:
                return LiveGuideViewModel.onSearch((String) obj);
            case 28:
                return LiveGuideViewModel.onFilter((String) obj);
            default:
                return LiveGuideViewModel.onSelection((String) obj);
        }
    }

    /**
     * index and marker are ignored, and the result is always kind 17, which returns unit.
     */
    public KeyedFunction(int index, s04 marker) {
        this.kind = 17;
    }

    /**
     * Byte kinds outside 0 to 28, negative values included, reach the default branch.
     */
    public KeyedFunction(byte kind) {
        this.kind = kind;
    }
}
