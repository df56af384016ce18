/*
 * Ends a fade-out by setting the notice to GONE, so it is neither drawn nor given layout space;
 * start and repeat are ignored.
 */
package app.util;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the notice once its fade-out has run.
 */
final class NoticeFadeOutListener implements Animation.AnimationListener {
	private NoticeView notice;

	NoticeFadeOutListener(NoticeView notice) {
		this.notice = notice;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		notice.setVisibility(View.GONE);
	}
}
