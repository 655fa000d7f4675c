/*
 * Runs one of twenty-two stored actions, picked by a byte code, when invoked without arguments.
 * Two extra constructors fix the selector themselves and place their arguments where those cases
 * read them. Many selectors only cast the captured pair and forward it to a screen handler. The
 * inline ones build a PendingIntent, start a coroutine, compute a packed position from the current
 * selection, or open a link.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.textclassifier.TextClassification;

import com.norteren.doevstream.core.supabase.RemoteDevice;
import com.norteren.doevstream.core.ui.model.ContentItem;
import com.norteren.doevstream.feature.home.HomeContentRow;
import com.norteren.doevstream.feature.home.HomeViewModel;
import com.norteren.doevstream.feature.iptv.sync.IptvSyncViewModel;
import com.norteren.doevstream.feature.iptv.sync.SyncUiKt;
import com.norteren.doevstream.feature.settings.SettingsViewModel;
import com.norteren.doevstream.feature.settings.legal.SignupLegalNoticeKt;
import com.norteren.doevstream.feature.updater.UpdateDialogKt;
import com.norteren.doevstream.feature.updater.UpdateUiState;
import com.norteren.doevstream.feature.updater.UpdateViewModel;
import com.norteren.doevstream.tv.navigation.TvNavHostKt;
import com.norteren.doevstream.tv.navigation.TvScreen;
import com.norteren.doevstream.tv.ui.TvDetailScreenKt;
import com.norteren.doevstream.tv.ui.TvSearchScreenKt;
import com.norteren.doevstream.tv.ui.account.TvDevicesScreenKt;
import com.norteren.doevstream.tv.ui.account.TvDevicesViewModel;
import com.norteren.doevstream.tv.ui.auth.AuthMode;
import com.norteren.doevstream.tv.ui.auth.AuthViewModel;
import com.norteren.doevstream.tv.ui.auth.TvAuthScreenKt;
import com.norteren.doevstream.tv.ui.auth.TvSignupScreenKt;
import com.norteren.doevstream.tv.ui.components.TvSideNavKt;
import com.norteren.doevstream.tv.ui.home.TvHomeScreenKt;
import com.norteren.doevstream.tv.ui.profile.ProfileSelectorViewModel;
import com.norteren.doevstream.tv.ui.profile.TvProfileEditScreenKt;

import java.util.List;

/**
 * Runs one of several captured actions; {@link #selector} picks the action
 * and {@link #first} and {@link #second} hold its captured values.
 */
public final class ScreenLambdaDispatcher implements ii2 {
    public final byte selector;
    public final Object first;
    public final Object second;

    public ScreenLambdaDispatcher(Object first, Object second, byte selector) {
        this.selector = selector;
        this.first = first;
        this.second = second;
    }

    /**
     * Stores range as first and uriHandler as second, which is where selector 5 reads them.
     */
    public ScreenLambdaDispatcher(ej7 linkScope, ll range, fi uriHandler) {
        this.selector = (byte) 5;
        this.first = range;
        this.second = uriHandler;
    }

    /**
     * Stores block first and scope second, the reverse of the parameter order, because selector 3
     * reads them that way.
     */
    public ScreenLambdaDispatcher(a41 scope, ki2 block) {
        this.selector = (byte) 3;
        this.first = block;
        this.second = scope;
    }

    @Override
    public final Object invoke() {
        v48 unit = v48.a;
        Object first = this.first;
        Object second = this.second;
        // Any selector from 21 up, or a negative one, falls to the default branch.
        switch (this.selector) {
            case 0:
                return SyncUiKt.onCallbackAction((ki2) first, (ii2) second);
            case 1:
                return SyncUiKt.onSyncStateAction((IptvSyncViewModel) first, (vx4) second);
            case 2:
                {
                    Context context = (Context) first;
                    TextClassification classification = (TextClassification) second;
                    String text = classification.getText();
                    // 201326592 = FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE
                    yo4.B(PendingIntent.getActivity(context, text != null ? text.hashCode() : 0,
                            classification.getIntent(), 201326592));
                    return unit;
                }
            case 3:
                {
                    a41 scope = (a41) second;
                    ki2 block = (ki2) first;
                    ba0 coroutine = new ba0(block, null, (byte) 17);
                    // Passes d41.UNDISPATCHED to s40.B together with a new ba0 built around block.
                    s40.B(scope, null, d41.UNDISPATCHED, coroutine, 1);
                    return unit;
                }
            case 4:
                {
                    zh7 manager = (zh7) first;
                    long size = ((z83) ((vx4) second).getValue()).a;
                    j75 dragPosition = manager.g();
                    // Packed form of an unspecified offset
                    long center = 9205357640488583168L;
                    if (dragPosition != null) {
                        long position = dragPosition.a;
                        ml text = manager.k();
                        if (text != null && text.r.length() != 0) {
                            so2 handle = (so2) manager.r.getValue();
                            int handleCase;
                            // A null handle gives -1 and keeps the unspecified default.
                            if (handle == null) {
                                handleCase = -1;
                            } else {
                                handleCase = bi7.$SwitchMap$unnamed$so2[handle.ordinal()];
                            }
                            if (handleCase != -1) {
                                long packedOffset;
                                // Cases 1 and 2 take the high 32 bits of the packed selection and
                                // case 3 the low 32 bits; any other case calls gn4.b() and returns
                                // null.
                                if (handleCase != 1 && handleCase != 2) {
                                    if (handleCase != 3) {
                                        gn4.b();
                                        return null;
                                    }
                                    long selection = manager.l().b;
                                    packedOffset = selection & 0xffffffffL;
                                } else {
                                    long selection = manager.l().b;
                                    packedOffset = selection >> 32;
                                }
                                int selectionOffset = (int) packedOffset;
                                i24 state = manager.d;
                                if (state != null) {
                                    bj7 layoutResult = state.d();
                                    if (layoutResult != null) {
                                        i24 currentState = manager.d;
                                        if (currentState != null) {
                                            ml visibleText = currentState.a.a;
                                            if (visibleText != null) {
                                                // The mapped offset is clamped to the visible text's
                                                // length so that the line lookup below stays in
                                                // range.
                                                int textOffset = ko3.x(manager.b.r(selectionOffset), 0,
                                                        visibleText.r.length());
                                                // The drag x is the float held in the upper 32 bits
                                                // of the packed value from layoutResult.d.
                                                float dragX = Float.intBitsToFloat((int) (layoutResult.d(position) >> 32));
                                                aj7 layout = layoutResult.a;
                                                iv4 paragraphs = layout.b;
                                                int line = paragraphs.d(textOffset);
                                                float lineStart = layout.f(line);
                                                float lineEnd = layout.g(line);
                                                // Clamps the drag x to the line's extent, using min
                                                // and max because the start can lie right of the
                                                // end. Example: a line from 0 to 200 and a drag at
                                                // 260 give 200. With a size width of 100 the limit
                                                // is 50, and 260 is 60 away, so center stays
                                                // unspecified.
                                                float centerX = ko3.w(dragX, Math.min(lineStart, lineEnd),
                                                        Math.max(lineStart, lineEnd));
                                                // Hide when the drag moves too far from the line
                                                if (z83.a(size, 0L)
                                                        || !(Math.abs(dragX - centerX) > (int) (size >> 32) / 2)) {
                                                    float lineTop = paragraphs.f(line);
                                                    // Y is midway between the line's two bounds: 40 and
                                                    // 60 give 50. X is packed into the upper 32 bits and
                                                    // y into the lower 32 bits.
                                                    float centerY = (paragraphs.b(line) - lineTop) / 2.0F + lineTop;
                                                    center = (long) Float.floatToRawIntBits(centerX) << 32
                                                            | Float.floatToRawIntBits(centerY) & 0xffffffffL;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Returned whether or not a position was computed.
                    return new j75(center);
                }
            case 5:
                {
                    ll range = (ll) first;
                    fi uriHandler = (fi) second;
                    u44 link = (u44) range.a;
                    // Other link kinds, and s44 links without a listener, do nothing.
                    if (link instanceof t44) {
                        // Links that can't be opened are ignored
                        try {
                            String url = ((t44) link).a;
                            try {
                                uriHandler.a.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                            } catch (ActivityNotFoundException e) {
                                throw new IllegalArgumentException(g07.k("Can't open ", url, "."), e);
                            }
                        } catch (IllegalArgumentException e) {}
                    } else if (link instanceof s44) {
                        ru6 listener = ((s44) link).c;
                        if (listener != null) {
                            SignupLegalNoticeKt.handleLinkListener(listener.a, listener.b, link);
                        }
                    }
                    return unit;
                }
            case 6:
                return TvAuthScreenKt.onAuthModeAction((AuthMode) first, (AuthViewModel) second);
            case 7:
                return TvDetailScreenKt.onListAction((List) first, (ae2) second);
            case 8:
                return TvDevicesScreenKt.onDevicesStateAction((TvDevicesViewModel) first, (vx4) second);
            case 9:
                return TvDevicesScreenKt.onRemoteDeviceAction((TvDevicesViewModel) first, (RemoteDevice) second);
            case 10:
                return TvHomeScreenKt.onTextAction((String) first, (ae2) second);
            case 11:
                return TvHomeScreenKt.onScopeAction((a41) first, (ae2) second);
            case 12:
                return TvHomeScreenKt.onSettingsAction((SettingsViewModel) first, (o37) second);
            case 13:
                return TvHomeScreenKt.onContentRowAction((HomeViewModel) first, (HomeContentRow) second);
            case 14:
                return TvNavHostKt.onNavigateAction((g05) first, (o37) second);
            case 15:
                return TvNavHostKt.onContextAction((g05) first, (Context) second);
            case 16:
                return TvProfileEditScreenKt.onProfileStateAction((ProfileSelectorViewModel) first, (vx4) second);
            case 17:
                return TvSearchScreenKt.onResultsStateAction((List) first, (vx4) second);
            case 18:
                return TvSearchScreenKt.onContentItemAction((yi2) first, (ContentItem) second);
            case 19:
                return TvSideNavKt.onScreenAction((pz4) first, (TvScreen) second);
            case 20:
                return TvSignupScreenKt.onSignupAction((AuthViewModel) first, (ii2) second);
            default:
                return UpdateDialogKt.onUpdateAction((UpdateUiState) first, (UpdateViewModel) second);
        }
    }
}
