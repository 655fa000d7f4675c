/*
 * A one-argument function whose kind byte picks the conversion applied to the argument. The
 * choices include semantics and drawing modifiers, JSON configuration, database operations on a
 * SqlConnection, list item keys, and hex formatting of a byte. Several kinds only cast the
 * argument and then return Unit or Boolean.TRUE. The ModuleContext constructor ignores its
 * argument and builds kind 21.
 */
package unnamed;

import com.norteren.doevstream.core.database.dao.HomeRowCacheDao_Impl;
import com.norteren.doevstream.core.supabase.DevicePairingRepository;
import com.norteren.doevstream.core.ui.model.ContentItem;
import com.norteren.doevstream.core.ui.theme.GlassMaterialsKt;
import com.norteren.doevstream.feature.detail.DetailScreenKt;
import com.norteren.doevstream.feature.detail.EpisodeDetailScreenKt;
import com.norteren.doevstream.feature.home.GenreScreenKt;
import com.norteren.doevstream.feature.home.HomeContentRow;
import com.norteren.doevstream.feature.home.HomeScreenKt;
import com.norteren.doevstream.feature.home.HomeViewModel;
import com.norteren.doevstream.feature.iptv.data.GroupCount;
import com.norteren.doevstream.feature.iptv.data.IptvDao_Impl;
import com.norteren.doevstream.feature.iptv.handoff.IptvHandoffRepository;
import com.norteren.doevstream.feature.iptv.parse.IptvKeys;
import com.norteren.doevstream.feature.iptv.ui.IptvPhonePageKt;
import com.norteren.doevstream.feature.settings.help.HelpFaqKt;

public final class DispatchFunction implements Function1 {

    /**
     * Values 0 to 28 select the cases below. Any other value treats the argument as a GroupCount
     * and returns its key.
     */
    public final byte kind;

    public DispatchFunction(byte b) {
        this.kind = b;
    }

    public DispatchFunction(ModuleContext composer) {
        // The composer is not stored; the only effect is kind 21.
        this((byte)21);
    }

    @Override
    public final Object invoke(Object obj) {
        byte b = this.kind;
        Unit unit = Unit.INSTANCE;
        switch (b) {
            case 0:
                SemanticsReceiver semantics = (SemanticsReceiver) obj;
                // Applies the default semantics, but returns Unit rather than the call's result.
                SemanticsDefaults.apply(semantics);
                return unit;
            case 1:
                DrawContentScope drawWithContent = (DrawContentScope) obj;
                return DetailScreenKt.applyFadeAlpha(drawWithContent);
            case 2:
                LayerScope layerScope = (LayerScope) obj;
                return DetailScreenKt.applyBackdropFade(layerScope);
            case 3:
                JsonConfig module = (JsonConfig) obj;
                return DevicePairingRepository.configureJson(module);
            case 4:
                FilterCandidate candidate = (FilterCandidate) obj;
                // Accepts every candidate: it returns TRUE without reading the argument.
                return Boolean.TRUE;
            case 5:
                DrawContentScope drawWithContent2 = (DrawContentScope) obj;
                return EpisodeDetailScreenKt.applyBackdropFade(drawWithContent2);
            case 6:
                LayerScope layerScope2 = (LayerScope) obj;
                return EpisodeDetailScreenKt.drawBackdropScrim(layerScope2);
            case 7:
                // Passes the argument through without a cast.
                return ValueMapper.map(obj);
            case 8:
                PopupSemantics semanticsForPopup = (PopupSemantics) obj;
                // Cases 8 and 9 only cast the argument, which throws if it is not a
                // PopupSemantics, and then return Unit.
                return unit;
            case 9:
                PopupSemantics updated = (PopupSemantics) obj;
                return unit;
            case 10:
                ContentItem item = (ContentItem) obj;
                return GenreScreenKt.itemKey(item);
            case 11:
                ShowEntry show = (ShowEntry) obj;
                return GenreScreenKt.showKey(show);
            case 12:
                LayerScope layerScope3 = (LayerScope) obj;
                return GlassMaterialsKt.applyGlassSurface(layerScope3);
            case 13:
                LayerScope layerScope4 = (LayerScope) obj;
                return GlassMaterialsKt.applyGlassEdge(layerScope4);
            case 14:
                SemanticsReceiver tvSemantics = (SemanticsReceiver) obj;
                return HelpFaqKt.applyTvFocusGroup(tvSemantics);
            case 15:
                SemanticsReceiver phoneSemantics = (SemanticsReceiver) obj;
                return HelpFaqKt.applyPhoneFocusGroup(phoneSemantics);
            case 16:
                // Cases 16, 17 and 22 to 26 run DAO operations on the given connection and return
                // their results.
                return HomeRowCacheDao_Impl.queryCachedRows((SqlConnection) obj);
            case 17:
                return HomeRowCacheDao_Impl.clearCachedRows((SqlConnection) obj);
            case 18:
                GridScope gridScope = (GridScope) obj;
                return HomeScreenKt.addPlaceholderItem(gridScope);
            case 19:
                return HomeScreenKt.rowKey((HomeContentRow) obj);
            case 20:
                return HomeViewModel.rowIdentity((HomeContentRow) obj);
            case 21:
                AppContext defaultAppContext = (AppContext) obj;
                // getClass dereferences the context, so a null argument throws
                // NullPointerException instead of returning TRUE.
                defaultAppContext.getClass();
                return Boolean.TRUE;
            case 22:
                return IptvDao_Impl.queryPlaylists((SqlConnection) obj);
            case 23:
                return IptvDao_Impl.deleteChannels((SqlConnection) obj);
            case 24:
                return IptvDao_Impl.queryGroupCounts((SqlConnection) obj);
            case 25:
                return IptvDao_Impl.deletePlaylists((SqlConnection) obj);
            case 26:
                return IptvDao_Impl.queryChannels((SqlConnection) obj);
            case 27:
                JsonConfig module2 = (JsonConfig) obj;
                return IptvHandoffRepository.configureJson(module2);
            case 28:
                // The Byte cast unboxes the argument, so a non-Byte argument throws
                // ClassCastException.
                return IptvKeys.byteToHex((Byte) obj);
            default:
                GroupCount groupCount = (GroupCount) obj;
                return IptvPhonePageKt.groupKey(groupCount);
        }
    }
}
