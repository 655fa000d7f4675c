/*
 * A zero-argument action that holds up to four captured objects and a kind byte. On invoke it
 * casts the objects to the types that kind expects and calls one screen or helper function with
 * them. The first constructor fixes kind 9 for closing a sheet; the general constructor takes the
 * kind explicitly. Kinds outside 0 to 15 run a foreground-work handoff. The caller must match each
 * kind with objects of the right types, or the casts throw ClassCastException.
 */
package unnamed;

import android.os.PowerManager;

import androidx.work.impl.foreground.SystemForegroundService;

import com.norteren.doevstream.core.network.model.MetaFull;
import com.norteren.doevstream.feature.detail.DetailScreenKt;
import com.norteren.doevstream.feature.detail.DetailViewModel;
import com.norteren.doevstream.feature.home.ShowsScreenKt;
import com.norteren.doevstream.feature.iptv.data.PlaylistEntity;
import com.norteren.doevstream.feature.iptv.ui.IptvSettingsKt;
import com.norteren.doevstream.feature.iptv.ui.IptvSettingsViewModel;
import com.norteren.doevstream.feature.iptv.ui.IptvTvPanelKt;
import com.norteren.doevstream.feature.livetv.LiveChannel;
import com.norteren.doevstream.feature.livetv.LiveGuideViewModel;
import com.norteren.doevstream.feature.livetv.ui.LiveTvPageKt;
import com.norteren.doevstream.feature.livetv.ui.LiveTvPhonePageKt;
import com.norteren.doevstream.tv.ui.TvDetailScreenKt;
import com.norteren.doevstream.tv.ui.TvDetailViewModel;
import com.norteren.doevstream.tv.ui.auth.AuthViewModel;
import com.norteren.doevstream.tv.ui.auth.TvAuthScreenKt;
import com.norteren.doevstream.tv.ui.home.TvHomeScreenKt;
import com.norteren.doevstream.tv.ui.profile.ProfileSelectorViewModel;
import com.norteren.doevstream.tv.ui.profile.TvProfileEditScreenKt;

import java.util.Map;

public final class DelegatingAction implements Function0 {

    public final byte kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * onDismiss is stored in second and scope in third, which is the layout case 9 reads back.
     */
    public DelegatingAction(ModalSheetState sheetState, CoroutineScope scope, ProgressAnimation clearExpandedTag, Function0 onDismiss) {
        this.kind = 9;
        this.first = sheetState;
        this.third = scope;
        this.fourth = clearExpandedTag;
        this.second = onDismiss;
    }

    public DelegatingAction(Object first, Object second, Object third, Object fourth, byte kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                DialogWindowHost dialogHost = (DialogWindowHost) this.first;
                // Passes the stored callback, dialog options and layout direction to the dialog
                // host, then returns Unit.
                dialogHost.updateParameters((Function0) this.second, (DialogOptions) this.third, (LayoutDirectionKind) this.fourth);
                return Unit.INSTANCE;
            case 1:
                return DetailScreenKt.toggleMyListItem((MetaFull) this.first, (DetailViewModel) this.second, (String) this.third, (String) this.fourth);
            case 2:
                // The string is stored first but passed as the last argument.
                String s = (String) this.first;
                return IptvSettingsKt.savePlaylistEdits((IptvSettingsViewModel) this.second, (PlaylistEntity) this.third, (MutableState) this.fourth, s);
            case 3:
                return IptvTvPanelKt.onPlaylistRename((PlaylistEntity) this.first, (MutableState) this.second, (MutableState) this.third, (MutableState) this.fourth);
            case 4:
                return IptvTvPanelKt.submitPlaylistForm((IptvSettingsViewModel) this.first, (MutableState) this.second, (MutableState) this.third, (MutableState) this.fourth);
            case 5:
                return IptvTvPanelKt.restoreGroupFocus((MutableState) this.first, (Map) this.second, (FocusRequester) this.third, (MutableState) this.fourth);
            case 6:
                return LiveTvPageKt.leaveFullscreenState((LiveGuideViewModel) this.first, (MutableState) this.second, (MutableState) this.third, (MutableState) this.fourth);
            case 7:
                return LiveTvPhonePageKt.onChannelRowClick((LiveChannel) this.first, (LiveGuideViewModel) this.second, (State) this.third, (MutableState) this.fourth);
            case 8:
                ModalSheetState specTarget = (ModalSheetState) this.first;
                MotionSpec showSpec = (MotionSpec) this.second;
                MotionSpec hideSpec = (MotionSpec) this.third;
                MotionSpec settleSpec = (MotionSpec) this.fourth;
                // Replaces the sheet state's show, hide and settle motion specs in one step.
                specTarget.showSpec = showSpec;
                specTarget.hideSpec = hideSpec;
                specTarget.settleSpec = settleSpec;
                return Unit.INSTANCE;
            case 9:
                ModalSheetState sheetState = (ModalSheetState) this.first;
                CoroutineScope scope = (CoroutineScope) this.third;
                ProgressAnimation clearExpandedTag = (ProgressAnimation) this.fourth;
                Function0 onDismiss = (Function0) this.second;
                // An expanded sheet that also has a partially expanded anchor is moved down to
                // that anchor. Neither of the two tasks handed to BuildersKt.B in this path holds
                // onDismiss.
                if ((SheetPosition) sheetState.anchoredState.currentValueState.getValue() == SheetPosition.Expanded) {
                    SheetAnchors anchors = sheetState.anchoredState.getAnchors();
                    SheetPosition partiallyExpanded = SheetPosition.PartiallyExpanded;
                    if (anchors.positions.containsKey(partiallyExpanded)) {
                        BuildersKt.B(scope, null, null, new AnimationTask(clearExpandedTag, null, (byte) 8), 3);
                        BuildersKt.B(scope, null, null, new SheetMoveTask(sheetState, null, (byte) 0), 3);
                        return Unit.INSTANCE;
                    }
                }
                // Otherwise, if the sheet is not expanded or has no partial anchor, a
                // SheetMoveTask of kind 1 is handed to BuildersKt.B. t0 then receives a
                // DismissOnCompletion holding onDismiss on that result.
                BuildersKt.B(scope, null, null, new SheetMoveTask(sheetState, null, (byte) 1), 3).t0(new DismissOnCompletion(onDismiss, (byte) 1));
                return Unit.INSTANCE;
            case 10:
                return ShowsScreenKt.deriveShowsState((State) this.first, (State) this.second, (State) this.third, (State) this.fourth);
            case 11:
                return TvAuthScreenKt.onBackPressed((AuthViewModel) this.first, (Function0) this.second, (MutableState) this.third, (State) this.fourth);
            case 12:
                return TvDetailScreenKt.tvDetailScreenHeader((TvDetailViewModel) this.first, (Function0) this.second, (State) this.third, (MutableState) this.fourth);
            case 13:
                return TvHomeScreenKt.resetHomeSelection((MutableState) this.first, (MutableState) this.second, (MutableState) this.third, (MutableState) this.fourth);
            case 14:
                return TvHomeScreenKt.launchRowRefocus((CoroutineScope) this.first, (MutableState) this.second, (MutableState) this.third, (Map) this.fourth);
            case 15:
                return TvProfileEditScreenKt.saveProfileEdits((ProfileSelectorViewModel) this.first, (String) this.second, (Function1) this.third, (MutableState) this.fourth);
            default:
                // The captured objects are a foreground updater, the work item's UUID, the
                // notification to show and a context.
                final ForegroundUpdater updater = (ForegroundUpdater) this.first;
                final java.util.UUID uuid = (java.util.UUID) this.second;
                final ForegroundNotice notice = (ForegroundNotice) this.third;
                final android.content.Context context = (android.content.Context) this.fourth;
                String uuid2 = uuid.toString();
                WorkSpecEntry workSpec = updater.workSpecDao.getWorkSpec(uuid2);
                // A missing or finished work spec means setForegroundAsync came too late.
                // illegalState is called with that message, and null is returned if it returns.
                if (workSpec == null || WorkStates.isFinished(workSpec.state)) {
                    CoroutineStateErrors.illegalState("Calls to setForegroundAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result.");
                    return null;
                }
                WorkProcessor processor = updater.processor;
                // Under the processor lock, the runner is taken out of enqueuedWorkers and put
                // into foregroundWorkers, and a start-foreground intent is sent for it.
                synchronized (processor.lock) {
                    WorkLogger.get().info(WorkProcessor.TAG, "Moving WorkSpec (" + uuid2 + ") to the foreground");
                    WorkerRunner runner = (WorkerRunner) processor.enqueuedWorkers.remove(uuid2);
                    // If the UUID is not in enqueuedWorkers, nothing is moved and no start intent
                    // is sent. The notify intent below is still sent.
                    if (runner != null) {
                        // A wake lock is created and acquired only while foregroundLock is null,
                        // so later workers reuse the existing lock.
                        if (processor.foregroundLock == null) {
                            PowerManager.WakeLock wakeLock = WakeLockFactory.newWakeLock(processor.appContext, "ProcessorForegroundLck");
                            processor.foregroundLock = wakeLock;
                            wakeLock.acquire();
                        }
                        processor.foregroundWorkers.put(uuid2, runner);
                        android.content.Intent intent = ForegroundDispatcher.createStartForegroundIntent(processor.appContext, WorkSpecIds.generationalId(runner.workSpec), notice);
                        processor.appContext.startForegroundService(intent);
                    }
                }
                GenerationalWorkId generationalId = WorkSpecIds.generationalId(workSpec);
                String tag = ForegroundDispatcher.TAG;
                // Sent in every path that gets this far: an ACTION_NOTIFY intent carrying the
                // notification, its id, the service type, and the work spec's id and generation.
                android.content.Intent intent2 = new android.content.Intent(context, SystemForegroundService.class);
                intent2.setAction("ACTION_NOTIFY");
                intent2.putExtra("KEY_NOTIFICATION_ID", notice.notificationId);
                intent2.putExtra("KEY_FOREGROUND_SERVICE_TYPE", notice.foregroundServiceType);
                intent2.putExtra("KEY_NOTIFICATION", notice.notification);
                intent2.putExtra("KEY_WORKSPEC_ID", generationalId.workSpecId);
                intent2.putExtra("KEY_GENERATION", generationalId.generation);
                context.startService(intent2);
                return null;
        }
    }
}
