/*
 * Runs when the first logo half-turn ends. It shows the inverse logo and turns it from -90 to 0
 * degrees over 300 ms, then chains to ButtonsAnimationListener.
 */
package app.util;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.doradosec.taskmaster.R;

final class LogoAnimationListener implements Animation.AnimationListener {
	/**
	 * Package-visible so that ButtonsAnimationListener can reach the activity through this
	 * listener.
	 */
	final SplashActivity splash;

	LogoAnimationListener(SplashActivity splash) {
		this.splash = splash;
	}

	public final void onAnimationStart(Animation animation) {
	}

	public final void onAnimationRepeat(Animation animation) {
	}

	public final void onAnimationEnd(Animation animation) {
		ImageView logoView = (ImageView) this.splash
				.findViewById(R.id.logo_inverse);
		logoView.setVisibility(View.VISIBLE);
		// The pivot is half the view's width at the moment it becomes visible, and the pivot y is
		// 0, the view's top edge.
		int pivotX = logoView.getWidth() / 2;
		Animation logoAnimation = this.splash.new Rotate3dAnimation(-90.0F, 0.0F, pivotX,
				0.0F);
		logoAnimation.setDuration(300L);
		logoAnimation.setFillAfter(true);
		logoView.setAnimation(logoAnimation);
		logoAnimation
				.setAnimationListener(new ButtonsAnimationListener(this));
		logoAnimation.start();
	}
}
