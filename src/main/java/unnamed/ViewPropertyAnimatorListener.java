/*
 * Listens to one item's move animation on behalf of an ItemMoveAnimator. On cancel it resets any
 * translation that was being animated to 0. On end it detaches itself, notifies the owner, removes
 * the holder from the owner's running moves and lets the owner check whether everything is
 * finished.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

public final class ViewPropertyAnimatorListener extends AnimatorListenerAdapter
{
    public final ItemHolder holder;
    public final int translateX;
    public final View view;
    public final int translateY;
    public final ViewPropertyAnimator animator;
    public final ItemMoveAnimator owner;

    public ViewPropertyAnimatorListener(ItemMoveAnimator itemAnimator, ItemHolder itemHolder, int translateX, View view, int translateY, ViewPropertyAnimator animator)
    {
        this.owner = itemAnimator;
        this.holder = itemHolder;
        this.translateX = translateX;
        this.view = view;
        this.translateY = translateY;
        this.animator = animator;
    }

    @Override
    public final void onAnimationCancel(Animator animation)
    {
        // Only axes with a nonzero move are reset, so the other translation is left as it was.
        if (this.translateX != 0)
        {
            this.view.setTranslationX(0f);
        }
        if (this.translateY != 0)
        {
            this.view.setTranslationY(0f);
        }
    }

    @Override
    public final void onAnimationEnd(Animator animation)
    {
        // Detaching first keeps this listener from firing again if the view's animator is reused
        // for a later animation.
        this.animator.setListener(null);
        
        this.owner.onMoveFinished(this.holder);
        // Removal comes before finishIfDone, so the finished move no longer counts as running when
        // that check happens.
        this.owner.moveAnimations.remove(this.holder);
        this.owner.finishIfDone();
    }

    @Override
    public final void onAnimationStart(Animator animation)
    {

        this.owner.getClass();

    }
}
