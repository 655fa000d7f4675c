/*
 * Runs one of thirty stored actions, picked by a byte code, when invoked without arguments. Many
 * selectors only cast the captured pair and forward it to a screen handler. The inline ones
 * recompute scroll-driven state, update a value holder only on change, apply text transforms,
 * build an enum descriptor or search a slot table for an object. Actions with no result return
 * v48.a.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.view.MotionEvent;

import com.norteren.doevstream.core.network.model.Episode;
import com.norteren.doevstream.core.network.model.MetaFull;
import com.norteren.doevstream.core.ui.util.TvBridgeEditText;
import com.norteren.doevstream.feature.detail.DetailScreenKt;
import com.norteren.doevstream.feature.detail.DetailViewModel;
import com.norteren.doevstream.feature.home.GenreScreenKt;
import com.norteren.doevstream.feature.iptv.handoff.HandoffUiKt;
import com.norteren.doevstream.feature.iptv.handoff.WaitingTv;
import com.norteren.doevstream.feature.iptv.ui.IptvTvPanelKt;
import com.norteren.doevstream.feature.iptv.ui.PanelFocus;
import com.norteren.doevstream.feature.player.PlayerActivity;
import com.norteren.doevstream.feature.player.PlayerScreenKt;
import com.norteren.doevstream.feature.player.PlayerViewModel;
import com.norteren.doevstream.feature.search.SearchScreenKt;
import com.norteren.doevstream.feature.search.SearchViewModel;
import com.norteren.doevstream.feature.settings.SettingsScreenKt;
import com.norteren.doevstream.feature.settings.legal.Part;
import com.norteren.doevstream.feature.settings.legal.SignupLegalNoticeKt;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Runs one of several captured actions; {@link #selector} picks the action
 * and {@link #first} and {@link #second} hold its captured values.
 */
public final class MiscLambdaDispatcher implements ii2 {
    public final byte selector;
    public final Object first;
    public final Object second;

    public MiscLambdaDispatcher(Object first, Object second, byte selector) {
        this.selector = selector;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        v48 unit = v48.a;
        Object first = this.first;
        Object second = this.second;
        // Every selector not listed below, including negative bytes, falls to the default branch.
        switch (this.selector) {
            case 0:
                return zc.h((zc) first, (MotionEvent) second);
            case 1:
                {
                    nk6 observation = (nk6) first;
                    gd delegate = (gd) second;
                    dk6 horizontal = observation.u;
                    dk6 vertical = observation.v;
                    Float oldX = observation.s;
                    Float oldY = observation.t;
                    // A delta is taken only when both the current provider and the previously
                    // recorded value exist; otherwise it is 0, so a first call merely records
                    // values. Example: recorded 10 and provider now 25 give 15, which triggers the
                    // refresh below.
                    float deltaX = horizontal != null && oldX != null
                            ? ((Number) horizontal.a.invoke()).floatValue() - oldX.floatValue() : 0.0F;
                    float deltaY = vertical != null && oldY != null
                            ? ((Number) vertical.a.invoke()).floatValue() - oldY.floatValue() : 0.0F;
                    if (deltaX != 0.0F || deltaY != 0.0F) {
                        // The id for observation.q is taken before the two refreshes and is used
                        // afterward to find the node whose layout is passed to delegate.w.
                        int nodeId = delegate.A(observation.q);
                        jo6 focusedNode = (jo6) delegate.s().b(delegate.A);
                        if (focusedNode != null) {
                            try {
                                q5 focusedInfo = delegate.C;
                                if (focusedInfo != null) {
                                    focusedInfo.i(delegate.k(focusedNode));
                                }
                            } catch (IllegalStateException e) {}
                        }
                        jo6 hoveredNode = (jo6) delegate.s().b(delegate.B);
                        if (hoveredNode != null) {
                            try {
                                q5 hoveredInfo = delegate.D;
                                if (hoveredInfo != null) {
                                    hoveredInfo.i(delegate.k(hoveredNode));
                                }
                            } catch (IllegalStateException e) {}
                        }
                        delegate.t.invalidate();
                        jo6 scrolledNode = (jo6) delegate.s().b(nodeId);
                        if (scrolledNode != null) {
                            ho6 node = scrolledNode.a;
                            if (node != null) {
                                vv3 layoutNode = node.c;
                                if (layoutNode != null) {
                                    // The providers are filed under nodeId only when the node, its
                                    // a field and its layout node are all present; otherwise
                                    // nothing further is recorded for this change.
                                    if (horizontal != null) {
                                        delegate.F.h(nodeId, horizontal);
                                    }
                                    if (vertical != null) {
                                        delegate.G.h(nodeId, vertical);
                                    }
                                    delegate.w(layoutNode);
                                }
                            }
                        }
                    }
                    // The current values are recorded even when nothing moved, so the next call
                    // measures its delta from here.
                    if (horizontal != null) {
                        observation.s = (Float) horizontal.a.invoke();
                    }
                    if (vertical != null) {
                        observation.t = (Float) vertical.a.invoke();
                    }
                    return unit;
                }
            case 2:
                ((i76) first).q = ((ii2) second).invoke();
                return unit;
            case 3:
                {
                    hi7 value = (hi7) first;
                    vx4 state = (vx4) second;
                    // The state is replaced only when value differs from the current one in b or
                    // in c; a value equal in both leaves the state untouched.
                    if (!lj7.b(value.b, ((hi7) state.getValue()).b)
                            || !ya3.m(value.c, ((hi7) state.getValue()).c)) {
                        state.setValue(value);
                    }
                    return unit;
                }
            case 4:
                {
                    ej7 linkScope = (ej7) first;
                    ml fallback = (ml) second;
                    // A null scope returns the fallback as given. Transforms run in list order on
                    // one builder, and the result is written back to linkScope.b; an empty list
                    // keeps the existing text. A null resulting text also yields the fallback.
                    if (linkScope != null) {
                        mz6 transforms = linkScope.c;
                        boolean empty = transforms.isEmpty();
                        ml text = linkScope.b;
                        if (!empty) {
                            ff7 builder = new ff7(text);
                            int size = transforms.size();
                            for (int index = 0; index < size; index++) {
                                ((ki2) transforms.get(index)).invoke(builder);
                            }
                            text = builder.b;
                        }
                        linkScope.b = text;
                        if (text != null) {
                            fallback = text;
                        }
                    }
                    return fallback;
                }
            case 5:
                {
                    a41 scope = (a41) first;
                    rp7 target = (rp7) second;
                    // Hands the scope and a new e10 over target to s40.B, then answers true in
                    // every case.
                    s40.B(scope, null, null, new e10(target, null, (byte) 0), 3);
                    return Boolean.TRUE;
                }
            case 6:
                {
                    uk2 composition = ((qv0) first).q;
                    nx6 slotTable = composition.c;
                    mx6 reader = slotTable.g();
                    // Stays null when nothing matches. A node match leaves the slot null, while a
                    // slot match records the slot index.
                    w65 location = null;
                    // Find the first group or slot that holds the captured value
                    try {
                        int nextGroup;
                        search:
                        for (int group = 0; group < slotTable.r; group = nextGroup) {
                            if (reader.l(group)) {
                                Object node = reader.n(group);
                                boolean matches;
                                // A match is either the captured object itself or a yk2 whose a
                                // field is that object, both compared by identity.
                                if (node != second) {
                                    yk2 keyed;
                                    if (node instanceof yk2) {
                                        keyed = (yk2) node;
                                    } else {
                                        keyed = null;
                                    }
                                    matches = (keyed != null ? keyed.a : null) == second;
                                } else {
                                    matches = true;
                                }
                                if (matches) {
                                    location = new w65(group, null);
                                    // This break sits directly in the outer loop, so a node match
                                    // ends the whole search and that group's slots are never
                                    // checked.
                                    break;
                                }
                            }
                            int[] groups = reader.b;
                            int dataStart = px6.d(groups, group);
                            nextGroup = group + 1;
                            // The slot count is the next group's entry at index nextGroup * 5 + 4,
                            // or reader.e for the last group, minus dataStart. Example: dataStart
                            // 10 and entry 14 give 4 slots to scan.
                            int slotCount = (nextGroup < reader.c ? groups[nextGroup * 5 + 4] : reader.e) - dataStart;
                            for (int slot = 0; slot < slotCount; slot++) {
                                Object data = reader.h(group, slot);
                                boolean matches;
                                if (data != second) {
                                    yk2 keyed;
                                    if (data instanceof yk2) {
                                        keyed = (yk2) data;
                                    } else {
                                        keyed = null;
                                    }
                                    matches = (keyed != null ? keyed.a : null) == second;
                                } else {
                                    matches = true;
                                }
                                if (matches) {
                                    location = new w65(group, slot);
                                    break search;
                                }
                            }
                        }
                    } finally {
                        // Runs reader.c() even if the scan throws.
                        reader.c();
                    }
                    List list;
                    if (location != null) {
                        int group = location.a;
                        Integer slot = location.b;
                        // A second reader is opened for the path lookup and gets its own c() call
                        // in a finally block.
                        mx6 pathReader = slotTable.g();
                        ArrayList path;
                        try {
                            path = co8.Y(pathReader, group, slot);
                        } finally {
                            pathReader.c();
                        }
                        list = kp0.f1(composition.H(), path);
                    } else {
                        list = by1.q;
                    }
                    return new mu0(list, composition.C);
                }
            case 7:
                {
                    long packed = lf6.c0(((of7) first).j((cv3) ((ii2) second).invoke()));
                    return new r83(packed);
                }
            case 8:
                {
                    uf7 owner = (uf7) first;
                    zf7 argument = (zf7) second;
                    owner.d.invoke(argument);
                    return unit;
                }
            case 9:
                return DetailScreenKt.onEpisodeAction((DetailViewModel) first, (Episode) second);
            case 10:
                return DetailScreenKt.onMetaAction((DetailViewModel) first, (MetaFull) second);
            case 11:
                {
                    y02 serializer = (y02) first;
                    String serialName = (String) second;
                    Enum[] values = serializer.a;
                    // Sizes the descriptor by the number of constants and adds each constant's
                    // name with false, in array order.
                    wp5 descriptor = new r02(serialName, values.length);
                    for (Enum value : values) {
                        descriptor.j(value.name(), false);
                    }
                    return descriptor;
                }
            case 12:
                ((i76) first).q = lf6.D((le2) second, ik5.a);
                return unit;
            case 13:
                ((i76) first).q = ((ne2) second).I0();
                return unit;
            case 14:
                {
                    String genre = (String) first;
                    return GenreScreenKt.onGenreAction((o37) second, genre);
                }
            case 15:
                return HandoffUiKt.onWaitingTvAction((ki2) first, (WaitingTv) second);
            case 16:
                ((xr2) first).d((ss4) second);
                return unit;
            case 17:
                return IptvTvPanelKt.onEditTextsAction((ii2) first, (TvBridgeEditText[]) second);
            case 18:
                return IptvTvPanelKt.onPanelFocusAction((PanelFocus) first, (ii2) second);
            case 19:
                {
                    vj1 state = (vj1) first;
                    qx3 owner = (qx3) second;
                    vw3 value = (vw3) state.getValue();
                    a43 layoutInfo = new a43((u83) ((rz3) owner.d.e).getValue(), value);
                    return new ww3(owner, value, layoutInfo);
                }
            case 20:
                {
                    yt6 sheetState = (yt6) first;
                    a41 scope = (a41) second;
                    // Acts only when sheetState.d.d accepts zt6.PartiallyExpanded; true is
                    // returned either way.
                    if ((Boolean) sheetState.d.d.invoke(zt6.PartiallyExpanded)) {
                        s40.B(scope, null, null, new cs4(sheetState, null, (byte) 7), 3);
                    }
                    return Boolean.TRUE;
                }
            case 21:
                return PlayerActivity.onConfigurationAction((PlayerActivity) first, (Configuration) second);
            case 22:
                return PlayerScreenKt.onPlayerCallbackAction((z42) first, (ii2) second);
            case 23:
                return PlayerScreenKt.onPlayerStateAction((PlayerViewModel) first, (vx4) second);
            case 24:
                return PlayerScreenKt.onCallbackEventAction((ii2) first, (ae2) second);
            case 25:
                {
                    r96 regex = (r96) first;
                    String input = (String) second;
                    Matcher matcher = regex.q.matcher(input);
                    // Matching starts at index 0 of input.
                    return am3.n(matcher, 0, input);
                }
            case 26:
                return SearchScreenKt.onSearchStateAction((SearchViewModel) first, (o37) second);
            case 27:
                return SearchScreenKt.onQueryAction((SearchViewModel) first, (String) second);
            case 28:
                return SettingsScreenKt.onSettingsLinkAction((Context) first, (String) second);
            default:
                return SignupLegalNoticeKt.onLinkAction((ki2) first, (Part.Link) second);
        }
    }
}
