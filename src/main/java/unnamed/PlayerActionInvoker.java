/*
 * Binds a PlayerViewModel to one of six player-screen actions chosen by kind, so that a
 * zero-argument invoke can run that action later. Kinds 0 through 4 select the first five actions.
 * Every other kind value, negative ones included, runs the sixth.
 */
package unnamed;

import com.norteren.doevstream.feature.player.PlayerScreenKt;
import com.norteren.doevstream.feature.player.PlayerViewModel;

public final class PlayerActionInvoker implements ii2 {
    // Selects which player callback invoke() runs
    public final byte kind;
    public final PlayerViewModel model;

    public PlayerActionInvoker(PlayerViewModel model, byte kind) {
        this.kind = kind;
        this.model = model;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case (byte) 0:
                return PlayerScreenKt.firstPlayerAction(this.model);
            case (byte) 1:
                return PlayerScreenKt.secondPlayerAction(this.model);
            case (byte) 2:
                return PlayerScreenKt.thirdPlayerAction(this.model);
            case (byte) 3:
                return PlayerScreenKt.fourthPlayerAction(this.model);
            case (byte) 4:
                return PlayerScreenKt.fifthPlayerAction(this.model);
            default:
                return PlayerScreenKt.sixthPlayerAction(this.model);
        }
    }
}
