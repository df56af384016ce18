/*
 * Restarts the owner's secondAnim on its pointerView each time that animation ends, so the pointer
 * plays in a loop until the owning window loses focus.
 */
package app.util;

import android.view.animation.Animation;

final class HintSecondAnimListener implements Animation.AnimationListener {
    /**
     * Read at each animation end for its focus, its pointerView and its secondAnim.
     */
    private HintLayout owner;

    HintSecondAnimListener(HintLayout owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // The flicker keeps going while the window has focus.
        if (owner.hasWindowFocus()) {
            owner.pointerView.startAnimation(owner.secondAnim);
        }
    }
}
