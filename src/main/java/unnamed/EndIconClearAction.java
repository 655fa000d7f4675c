/*
 * Undoes an IconLayout's end-icon long-click setup, but only for variant 0. It clears the stored
 * listener, detaches it from the button, and then refreshes the button's long-clickable state;
 * other variants do nothing.
 */
package unnamed;

import com.google.android.material.internal.CheckableImageButton;

public final class EndIconClearAction extends IconDelegate {
    public final byte variant;

    public EndIconClearAction(IconLayout layout, byte variant) {
        super(layout);
        this.variant = variant;
    }

    @Override
    public void tearDown() {
        switch (variant) {
            case 0: {
                IconLayout iconLayout = layout;
                iconLayout.iconLongClickListener = null;
                CheckableImageButton button = iconLayout.iconButton;
                button.setOnLongClickListener(null);
                IconButtonUtils.updateLongClickable(button, null);
            }
            default: {
            }
        }
    }
}
