/*
 * Touch listener whose behaviour is chosen by the type byte. For nonzero type, the target is a
 * GestureDetector that receives events only while the touched view is checked. For type 0, the
 * target is a PopupHost: a press inside a showing popup schedules its delayed action after 250 ms,
 * and a release cancels it. In that branch the touch is never consumed.
 */
package unnamed;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.PopupWindow;

public final class PopupTouchListener implements View.OnTouchListener {
    public final byte type;
    public final Object target;

    public PopupTouchListener(Object target, byte type) {
        super();
        this.type = type;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        byte type = this.type;
        Object target = this.target;
        if (type != 0) {
            // Only a checked view hands the touch to its gesture detector.
            return ((Checkable) view).isChecked() ? ((GestureDetector) target).onTouchEvent(event) : false;
        } else {
            PopupHost host = (PopupHost) target;
            DelayedPopupAction action = host.delayedAction;
            Handler handler = host.handler;
            PopupWindow popup = host.popupWindow;
            int eventAction = event.getAction();
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Action 0 is a press. x and y must fall inside the popup's size; for example, x=10 on
            // a 100-wide popup passes, but x=100 fails.
            if (eventAction == 0 && popup != null && popup.isShowing() && x >= 0 && x < popup.getWidth() && y >= 0 && y < popup.getHeight()) {
                handler.postDelayed(action, 250L);
            } else if (eventAction == 1) {
                handler.removeCallbacks(action);
            }

            return false;
        }
    }
}
