package app.util;

import android.graphics.drawable.AnimationDrawable;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.doradosec.taskmaster.R;
import com.doradosec.taskmaster.activities.KillAppActivity;

/**
 * When the watched animation ends, starts the slide animations on both views and swaps their
 * images.
 */
public final class KillAppAnimationListener implements Animation.AnimationListener {
	private KillAppActivity activity;
	private final ImageView logoView;
	private final AnimationSet slideOutSet;
	private final ImageView resultView;
	private final TranslateAnimation slideInAnimation;
	public KillAppAnimationListener(KillAppActivity activity,ImageView logoView,
            final AnimationSet slideOutSet,ImageView resultView,TranslateAnimation slideInAnimation) {
		this.activity = activity;
		this.logoView=logoView;
		this.slideOutSet=slideOutSet;
		this.resultView=resultView;
		this.slideInAnimation=slideInAnimation;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		logoView.startAnimation(this.slideOutSet);
        resultView.startAnimation(this.slideInAnimation);

        ((AnimationDrawable) logoView.getDrawable()).stop();
        // The old drawable is cast to AnimationDrawable and stopped before it is replaced. The
        // cast throws ClassCastException if logoView holds any other drawable.
        logoView.setImageResource(R.drawable.light_second);

        // scan_child_success must be an animation-list drawable, because it is cast and started
        // right after being set.
        resultView.setImageResource(R.drawable.scan_child_success);
        ((AnimationDrawable) resultView.getDrawable()).start();
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
