/*
 * Blinks the hint pointer while the hint is held and restarts both hint animations when it is
 * released.
 */
package app.util;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

final class HintTouchListener implements View.OnTouchListener {

    private HintLayout owner;

    HintTouchListener(HintLayout owner) {
        this.owner = owner;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouch(View v, MotionEvent evt) {
        switch (evt.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Runs the first blink at once; BlinkTask then reschedules itself each second.
                owner.handler.post(owner.blinkTask);
                break;

            case MotionEvent.ACTION_UP:
                // Cancels the pending repost so the blinking stops.
                owner.handler.removeCallbacks(owner.blinkTask);
                if (null != owner.pointerView &&
                        null != owner.hintView &&
                        owner.hasFocus()) {
                    owner.pointerView.startAnimation(owner.secondAnim);
                    owner.hintView.startAnimation(owner.firstAnim);
                }
                break;

            default:
                break;
        }

        // Not consuming the event lets the view's own touch handling go on.
        return false;
    }
}
