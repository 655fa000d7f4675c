/*
 * Runs one of 30 behaviours picked by the selector byte, with first and second as the operands.
 * Selectors 0 to 28 each have a case, and any other value takes the default branch. Each branch
 * casts first, second and the input to the types it expects, so a dispatcher built with the wrong
 * pair for its selector fails with ClassCastException on invoke. Some branches act on their
 * operands and return the shared v48.a value. Others return whatever a named helper returns, such
 * as the DAO write methods, playlist submission and live-TV channel actions.
 */
package unnamed;

import androidx.media3.exoplayer.ExoPlayer;

import com.norteren.doevstream.core.database.dao.CatalogCacheDao_Impl;
import com.norteren.doevstream.core.database.dao.ContentRatingCacheDao_Impl;
import com.norteren.doevstream.core.database.dao.HomeRowCacheDao_Impl;
import com.norteren.doevstream.core.database.entity.CatalogCacheEntity;
import com.norteren.doevstream.core.database.entity.ContentRatingCacheEntity;
import com.norteren.doevstream.core.database.entity.HomeRowCacheEntity;
import com.norteren.doevstream.core.ui.model.ContentItem;
import com.norteren.doevstream.core.ui.util.KeyboardOnOkKt;
import com.norteren.doevstream.feature.home.CategoriesScreenKt;
import com.norteren.doevstream.feature.home.CategoriesViewModel;
import com.norteren.doevstream.feature.home.HomeScreenKt;
import com.norteren.doevstream.feature.home.HomeViewModel;
import com.norteren.doevstream.feature.home.PhoneTrailerSelectionViewModel;
import com.norteren.doevstream.feature.iptv.data.IptvDao_Impl;
import com.norteren.doevstream.feature.iptv.data.PlaylistEntity;
import com.norteren.doevstream.feature.iptv.data.PlaylistInput;
import com.norteren.doevstream.feature.iptv.ui.IptvSettingsKt;
import com.norteren.doevstream.feature.iptv.ui.IptvSettingsViewModel;
import com.norteren.doevstream.feature.livetv.LiveChannel;
import com.norteren.doevstream.feature.livetv.LiveGuideViewModel;
import com.norteren.doevstream.feature.livetv.ui.LiveFullscreenKt;
import com.norteren.doevstream.feature.livetv.ui.LivePipBackgroundKt;
import com.norteren.doevstream.feature.livetv.ui.LiveTvPageKt;
import com.norteren.doevstream.feature.livetv.ui.LiveTvPhonePageKt;

import java.util.ArrayList;
import java.util.List;

// Shared one-argument callback; the selector picks which captured action runs.
public final class FunctionDispatcher implements ki2 {
    public final byte selector;
    public final Object first;
    public final Object second;

    public FunctionDispatcher(Object first, Object second, byte type) {
        this.selector = type;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object input) {
        byte kind = this.selector;
        v48 unit = v48.a;
        Object second = this.second;
        Object first = this.first;
        switch (kind) {
            case 0:
                sw4 owner = (sw4) first;
                ku5 scope = (ku5) second;
                Throwable cause = (Throwable) input;
                // Passes the captured ku5 scope to owner.c whatever Throwable arrives.
                owner.c(scope);
                return unit;
            case 1:
                am5 containerState = (am5) first;
                gg placeableList = (gg) second;
                a41 coroutineScope = (a41) input;
                // Wraps the placeable list in an eg with flag 0 and returns it paired with the
                // container state in a new b73.
                eg interceptor = new eg(placeableList, (byte) 0);
                return new b73(containerState, interceptor);
            case 2:
                nr5 node = (nr5) first;
                qr5 currentStrategy = (qr5) second;
                bq1 density = (bq1) input;
                // Installs the strategy on the node, then calls q(), and returns a new ng with
                // flag 0.
                node.setPositionProvider(currentStrategy);
                node.q();
                return new ng((byte) 0);
            case 3:
                rx arrow = (rx) first;
                sx parent = (sx) second;
                ea6 changeEvent = (ea6) input;
                // Calls k() on any pending job and completes any waiting vg3 with unit, then
                // clears both fields so a later event finds nothing left to cancel or complete.
                mk7 pendingJob = arrow.q;
                if (pendingJob != null) {
                    pendingJob.k();
                }
                arrow.q = null;
                vg3 waiter = parent.c;
                if (waiter != null) {
                    waiter.a0(unit);
                }
                parent.c = null;
                return unit;
            case 4:
                a41 scope2 = (a41) first;
                rp7 remote = (rp7) second;
                ge2 upstream = (ge2) input;
                // Hands a new w built from the upstream and remote, with flag 7, to s40.B along
                // with scope2 and a final argument of 3, and returns unit straight away.
                s40.B(scope2, null, null, new w(upstream, remote, null, (byte) 7), 3);
                return unit;
            case 5:
                p9 callback = (p9) first;
                hn2 measurable = (hn2) second;
                nt1 constraints = (nt1) input;
                // The argument order is swapped: the constraints input goes first and the captured
                // measurable second.
                callback.invoke(constraints, measurable);
                return unit;
            case 6:
                ub5 node2 = (ub5) first;
                t60 aspectRatio = (t60) second;
                xv3 scope3 = (xv3) ((e01) input);
                // Calls a() on the draw scope first, then passes node2.b and the aspect ratio to
                // nt1.a0 with a final argument of 60.
                scope3.a();
                nt1.a0(scope3, node2.b, aspectRatio, 0.0f, null, 60);
                return unit;
            case 7:
                a60 collector = (a60) first;
                g01 item = (g01) second;
                Throwable cause2 = (Throwable) input;
                // Passes the captured item to collector.a.k.
                collector.a.k(item);
                return unit;
            case 8:
                // Cases 8, 10, 13 and 17 forward the captured DAO and entity, with the vg6 input,
                // to the matching write helper and return its result.
                return CatalogCacheDao_Impl.writeCatalogCache((CatalogCacheDao_Impl) first, (CatalogCacheEntity) second, (vg6) input);
            case 9:
                return CategoriesScreenKt.selectCategory((o37) first, (CategoriesViewModel) second, (String) input);
            case 10:
                return ContentRatingCacheDao_Impl.writeContentRatingCache((ContentRatingCacheDao_Impl) first, (ContentRatingCacheEntity) second, (vg6) input);
            case 11:
                i24 node3 = (i24) first;
                t60 aspectRatio2 = (t60) second;
                xv3 scope4 = (xv3) ((e01) input);
                scope4.a();
                // Draws only while the node's s or t state is true; otherwise only a() runs.
                if (((Boolean) node3.s.getValue()).booleanValue() || ((Boolean) node3.t.getValue()).booleanValue()) {
                    nt1.t0(scope4, aspectRatio2, 0L, 0L, 0.0f, null, null, 0, 126);
                }
                return unit;
            case 12:
                g76 betweenIdxRefInt = (g76) first;
                g76 leftIdxRefInt = (g76) second;
                zd4 matchGroup = (zd4) input;
                // -1 marks an unset value, so only the first match sets betweenIdxRefInt, while
                // leftIdxRefInt moves to r + 1 of every match; e.g. b() giving q=2, r=4 and then
                // q=7, r=9 leaves between at 2 and left at 10.
                if (betweenIdxRefInt.q == -1) {
                    betweenIdxRefInt.q = ((ce4) matchGroup).b().q;
                }
                leftIdxRefInt.q = ((ce4) matchGroup).b().r + 1;
                return "";
            case 13:
                return HomeRowCacheDao_Impl.writeHomeRowCache((HomeRowCacheDao_Impl) first, (HomeRowCacheEntity) second, (vg6) input);
            case 14:
                return HomeScreenKt.deselectAndInvoke((PhoneTrailerSelectionViewModel) first, (ki2) second, (ContentItem) input);
            case 15:
                return HomeViewModel.handleKeyedValue((HomeViewModel) first, (String) second, (String) input);
            case 16:
                zf mediaId = (zf) first;
                h53 player = (h53) second;
                xv3 scope5 = (xv3) ((e01) input);
                scope5.a();
                ej z = player.z;
                // getClass() throws on a null z before d() is read for the colour.
                z.getClass();
                long color = ((sp0) z.d()).a;
                nt1.a0(scope5, mediaId, new f07(color), 0.0f, null, 60);
                return unit;
            case 17:
                return IptvDao_Impl.writePlaylist((IptvDao_Impl) first, (PlaylistEntity) second, (vg6) input);
            case 18:
                // Here first is a String and second a List, not an owner and an entity.
                return IptvDao_Impl.queryChannelsByKeys((String) first, (List) second, (vg6) input);
            case 19:
                return IptvSettingsKt.submitPlaylist((IptvSettingsViewModel) first, (vx4) second, (PlaylistInput) input);
            case 20:
                return KeyboardOnOkKt.dispatchOkKey((vx4) first, (b07) second, (ge2) input);
            case 21:
                mx3 lineProvider = (mx3) first;
                ex3 measurer = (ex3) second;
                // Builds one td5 per span on the line. Indices count up from line.r, and each item
                // gets measurer.a(startSpan, span), where startSpan is the sum of the earlier
                // spans; e.g. spans 1 and 2 from index 5 give (5, a(0,1)) and (6, a(1,2)).
                ms0 line = lineProvider.b((Integer) input);
                int itemIndex = line.r;
                List spans = (List) line.s;
                ArrayList items = new ArrayList(spans.size());
                int spanCount = spans.size();
                int startSpan = 0;
                for (int i = 0; i < spanCount; i++) {
                    int span = (int) ((vn2) spans.get(i)).a;
                    Integer index = itemIndex;
                    long spanConstraints = measurer.a(startSpan, span);
                    items.add(new td5(index, new bz0(spanConstraints)));
                    itemIndex++;
                    startSpan += span;
                }
                return items;
            case 22:
                ex3 lineMeasurerScope = (ex3) first;
                dx3 lineMeasurer = (dx3) second;
                int lineIndex = ((Integer) input).intValue();
                int spanLimit = lineMeasurerScope.e.i;
                // Measures the line across its whole span e(lineIndex), starting at span 0, and
                // hands the result to N0 together with lineMeasurer.t.
                int lineSpan = lineMeasurerScope.e(lineIndex);
                return lineMeasurer.N0(lineIndex, lineMeasurerScope.a(0, lineSpan), 0, lineSpan, lineMeasurer.t);
            case 23:
                List list = (List) first;
                a54 holder = (a54) second;
                tk5 placer = (tk5) input;
                // ya3.U may return null, and then nothing is placed; otherwise each placeable goes
                // at the offset its provider yields, or at 0L when it has no provider.
                ArrayList pairs = ya3.U(list, (ii2) holder.b);
                if (pairs != null) {
                    int pairCount = pairs.size();
                    for (int i = 0; i < pairCount; i++) {
                        td5 pair = (td5) pairs.get(i);
                        uk5 placeable = (uk5) pair.q;
                        ii2 offsetProvider = (ii2) pair.r;
                        tk5.j(placer, placeable, offsetProvider != null ? ((r83) offsetProvider.invoke()).a : 0L);
                    }
                }
                return unit;
            case 24:
                return LiveFullscreenKt.onChannelSelected((vx4) first, (rw4) second, (LiveChannel) input);
            case 25:
                return LivePipBackgroundKt.stepOwnPlayerChannel((LiveGuideViewModel) first, (vx4) second, (Integer) input);
            case 26:
                return LivePipBackgroundKt.handlePipAction((ExoPlayer) first, (ki2) second, (String) input);
            case 27:
                return LiveTvPageKt.selectSourceAt((List) first, (LiveGuideViewModel) second, (Integer) input);
            case 28:
                return LiveTvPhonePageKt.setChannelDescription((LiveChannel) first, (String) second, (oo6) input);
            default:
                eo3 keySerializer = (eo3) first;
                eo3 valueSerializer = (eo3) second;
                em0 builder = (em0) input;
                // Registers the two descriptors under the names key and value, in that order.
                builder.a("key", keySerializer.getDescriptor());
                builder.a("value", valueSerializer.getDescriptor());
                return unit;
        }
    }
}
