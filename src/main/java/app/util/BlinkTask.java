/*
 * Plays the blink animation on the hint's pointer and reposts itself after one second, so blinking
 * repeats until the handler callback is removed.
 */
package app.util;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.doradosec.taskmaster.R;

final class BlinkTask implements Runnable {

    private HintLayout owner;

    BlinkTask(HintLayout owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Animation blinkOnce = AnimationUtils.loadAnimation(owner.context, R.anim.flicker_blink);
        owner.pointerView.startAnimation(blinkOnce);
        owner.handler.postDelayed(owner.blinkTask, 1000L);
    }
}
