/*
 * Holds the captured arguments of one of seven two-argument callbacks: two objects, a flag and an
 * int, plus a kind tag. invoke casts these and forwards them, together with its own two arguments,
 * to the helper for that kind. Most kinds treat the call as a UI update, taking p1 as a vu0 and p2
 * as a boxed Integer; kind 1 instead takes a String and a List for IptvRepository. Kinds 0 and 4,
 * and any value outside 0 to 5, are built through the general constructor, while the four narrower
 * constructors fix kinds 3, 5, 2 and 1.
 */
package unnamed;

import com.norteren.doevstream.feature.home.DoevTopBarKt;
import com.norteren.doevstream.feature.iptv.data.IptvRepository;
import com.norteren.doevstream.feature.iptv.ui.IptvSettingsKt;
import com.norteren.doevstream.feature.livetv.AffiliateSection;
import com.norteren.doevstream.feature.livetv.ui.LiveTvPageKt;
import com.norteren.doevstream.feature.livetv.ui.SourceEntry;
import com.norteren.doevstream.feature.livetv.ui.WheelItemState;
import com.norteren.doevstream.feature.updater.UpdateDialogKt;
import com.norteren.doevstream.feature.updater.UpdateUiState;
import com.norteren.doevstream.feature.updater.UpdateViewModel;

import java.util.ArrayList;
import java.util.List;

public final class UiLambda implements yi2 {
    // Selects which callback invoke() runs
    public final byte kind;
    public final Object first;
    public final Object second;
    public final boolean flag;
    public final int changed;

    /**
     * Parameter order here is first, flag, second, changed and then kind, which differs from each
     * narrower constructor.
     */
    public UiLambda(Object first, boolean flag, Object second, int changed, byte kind) {
        this.kind = kind;
        this.first = first;
        this.flag = flag;
        this.second = second;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        switch (this.kind) {
            case (byte) 0:
                String text = (String) this.first;
                ii2 topBarAction = (ii2) this.second;
                // p2 is unboxed here, so a null second argument throws NullPointerException before
                // the helper runs.
                return DoevTopBarKt.topBarUpdate(text, this.flag, topBarAction, this.changed, (vu0) p1, ((Integer) p2).intValue());
            case (byte) 1:
                ArrayList list = (ArrayList) this.first;
                ArrayList otherList = (ArrayList) this.second;
                return IptvRepository.collectEntries(this.flag, list, this.changed, otherList, (String) p1, (List) p2);
            case (byte) 2:
                ii2 settingsAction = (ii2) this.second;
                ki2 settingsCallback = (ki2) this.first;
                return IptvSettingsKt.iptvSettingsUpdate(this.flag, settingsAction, settingsCallback, this.changed, (vu0) p1, ((Integer) p2).intValue());
            case (byte) 3:
                SourceEntry sourceEntry = (SourceEntry) this.first;
                WheelItemState wheelItemState = (WheelItemState) this.second;
                return LiveTvPageKt.wheelEntryViewUpdate(sourceEntry, wheelItemState, this.flag, this.changed, (vu0) p1, ((Integer) p2).intValue());
            case (byte) 4:
                AffiliateSection affiliateSection = (AffiliateSection) this.first;
                ii2 sectionAction = (ii2) this.second;
                return LiveTvPageKt.affiliatePanelUpdate(affiliateSection, this.flag, sectionAction, this.changed, (vu0) p1, ((Integer) p2).intValue());
            case (byte) 5:
                lc6 target = (lc6) this.first;
                zh7 config = (zh7) this.second;
                // Only this kind sets the low bit of changed and passes the result through ci3.K
                // in place of p2. p2 is ignored here, and v48.a is returned.
                ve4.a(this.flag, target, config, (vu0) p1, ci3.K(this.changed | 1));
                return v48.a;
            // Every kind not 0 through 5, negative values included, lands here and needs an
            // UpdateUiState and an UpdateViewModel.
            default:
                UpdateUiState updateUiState = (UpdateUiState) this.first;
                UpdateViewModel updateViewModel = (UpdateViewModel) this.second;
                return UpdateDialogKt.updateDialogUpdate(updateUiState, this.flag, updateViewModel, this.changed, (vu0) p1, ((Integer) p2).intValue());
        }
    }

    public UiLambda(SourceEntry sourceEntry, WheelItemState wheelItemState, boolean flag, int changed) {
        this.kind = (byte) 3;
        this.first = sourceEntry;
        this.second = wheelItemState;
        this.flag = flag;
        this.changed = changed;
    }

    public UiLambda(boolean flag, lc6 target, zh7 config, int changed) {
        this.kind = (byte) 5;
        this.flag = flag;
        this.first = target;
        this.second = config;
        this.changed = changed;
    }

    /**
     * The action goes into second and the callback into first, the reverse of the parameter order,
     * and case 2 reads them back the same way.
     */
    public UiLambda(boolean flag, ii2 settingsAction, ki2 settingsCallback, int changed) {
        this.kind = (byte) 2;
        this.flag = flag;
        this.second = settingsAction;
        this.first = settingsCallback;
        this.changed = changed;
    }

    public UiLambda(boolean flag, ArrayList list, int changed, ArrayList otherList) {
        this.kind = (byte) 1;
        this.flag = flag;
        this.first = list;
        this.changed = changed;
        this.second = otherList;
    }
}
