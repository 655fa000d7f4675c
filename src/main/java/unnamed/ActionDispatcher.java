/*
 * Lets one class stand in for ten different single-argument callbacks. The constructor stores a
 * target object and a kind tag, and invoke casts the target and its argument to the types that
 * kind needs before forwarding them to a screen, VPN, welcome or player helper. Kinds 0 through 8
 * each have their own branch, and every other kind value, negative ones included, takes the
 * default branch, which releases a WebView for a YouTube controller. The caller must pair each
 * kind with a target of the matching type, because a mismatch surfaces only as a
 * ClassCastException when invoke runs.
 */
package unnamed;

import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.norteren.doevstream.core.ui.model.ContentItem;
import com.norteren.doevstream.core.ui.tour.TourUiKt;
import com.norteren.doevstream.core.ui.welcome.WelcomeLanguage;
import com.norteren.doevstream.core.ui.welcome.WelcomeScreenKt;
import com.norteren.doevstream.feature.livetv.youtube.YouTubeController;
import com.norteren.doevstream.feature.livetv.youtube.YouTubeLivePlayerKt;
import com.norteren.doevstream.feature.vpn.VpnConfigParser;
import com.norteren.doevstream.feature.vpn.VpnMode;
import com.norteren.doevstream.feature.vpn.VpnSettings;
import com.norteren.doevstream.feature.vpn.VpnStore;
import com.norteren.doevstream.tv.ui.TvSearchScreenKt;
import com.norteren.doevstream.tv.ui.auth.TvAuthScreenKt;
import com.norteren.doevstream.tv.ui.components.TvSideNavKt;
import com.norteren.doevstream.tv.ui.home.TvBillboardTrailerViewModel;
import com.norteren.doevstream.tv.ui.home.TvHomeScreenKt;
import com.norteren.doevstream.tv.ui.search.TvSearchViewModel;
import com.wireguard.config.Peer;
import com.wireguard.crypto.Key;

public final class ActionDispatcher implements ki2 {
    // Selects which callback invoke() runs
    public final byte kind;
    /**
     * Its runtime type must match what kind expects: a Window for kind 0, a Peer.Builder for kind
     * 6, a VpnMode for kind 7, and a YouTubeController for any kind outside 0 through 8.
     */
    public final Object target;

    public ActionDispatcher(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (this.kind) {
            case (byte) 0:
                return TourUiKt.windowEffect((Window) this.target, (bq1) arg);
            case (byte) 1:
                mt7 serializer = (mt7) this.target;
                em0 descriptorBuilder = (em0) arg;
                // Calling getClass throws NullPointerException for a null builder before any
                // element is added. The three descriptors are then registered under the names
                // first, second and third, in that order, and v48.a is returned.
                descriptorBuilder.getClass();
                descriptorBuilder.a("first", serializer.a.getDescriptor());
                descriptorBuilder.a("second", serializer.b.getDescriptor());
                descriptorBuilder.a("third", serializer.c.getDescriptor());
                return v48.a;
            case (byte) 2:
                return TvAuthScreenKt.observeViewAttachment((View) this.target, (bq1) arg);
            case (byte) 3:
                return TvHomeScreenKt.onBillboardItem((TvBillboardTrailerViewModel) this.target, (ContentItem) arg);
            case (byte) 4:
                return TvSearchScreenKt.onKeyboardInput((TvSearchViewModel) this.target, (String) arg);
            case (byte) 5:
                return TvSideNavKt.configureNavItem((pz4) this.target, (u05) arg);
            case (byte) 6:
                return VpnConfigParser.applyPreSharedKey((Peer.Builder) this.target, (Key) arg);
            case (byte) 7:
                return VpnStore.withMode((VpnMode) this.target, (VpnSettings) arg);
            case (byte) 8:
                return WelcomeScreenKt.applyWelcomeLanguage((WelcomeLanguage) this.target, (oo6) arg);
            default:
                return YouTubeLivePlayerKt.releaseWebView((YouTubeController) this.target, (WebView) arg);
        }
    }
}
