/*
 * Inflates a hint layout into this frame and animates its hint and pointer views. Gaining window
 * focus loads and starts both animations, and the touch listener replays them on release. The
 * package-private fields are shared with BlinkTask and HintTouchListener, which read the views,
 * handler and animations straight from this object.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.doradosec.taskmaster.R;

public class HintLayout extends FrameLayout {
    View hintView;
    View pointerView;
    Context context;
    Handler handler;
    BlinkTask blinkTask;

    Animation firstAnim;
    Animation secondAnim;

    public HintLayout(Context context) {
        super(context);
        init(context);
    }

    public HintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HintLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_hint, this);
        this.context = context;
        // Bound to the constructing thread's looper, so posted blinks run on that thread.
        handler = new Handler();
        blinkTask = new BlinkTask(this);
        hintView = findViewById(R.id.hint_app);
        pointerView = findViewById(R.id.hint_pointer);
        // The views are looked up after inflation, so the inflated layout must contain both ids.
        hintView.setOnTouchListener(new HintTouchListener(this));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (! hasFocus) return;
        // Fresh animation objects are loaded on each focus gain and kept in fields for the touch
        // listener to reuse.
        firstAnim = AnimationUtils.loadAnimation(context, R.anim.flicker_out);
        firstAnim.setAnimationListener(new HintFirstAnimListener(this));
        hintView.startAnimation(firstAnim);
        secondAnim = AnimationUtils.loadAnimation(context, R.anim.flicker_in);
        secondAnim.setAnimationListener(new HintSecondAnimListener(this));
        pointerView.startAnimation(secondAnim);
    }

}
