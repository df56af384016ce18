/*
 * When the frame-advance animation on the overlay's icon ends, shows the next item's icon and puts
 * its title after the default progress title; once the iterator is exhausted, the last item stays
 * on screen.
 */
package app.util;

import android.view.animation.Animation;

final class FrameAdvanceListener implements Animation.AnimationListener {
	
	private ProgressOverlay owner;
	
	FrameAdvanceListener(ProgressOverlay overlay){
		this.owner = overlay;
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if(this.owner.itemIterator.hasNext()){
			AppInfo nextApp =(AppInfo)this.owner.itemIterator.next();
			this.owner.iconView.setImageDrawable(nextApp.icon);
			owner.labelView.setText(owner.getResources().getString(R.string.default_progress_title)+nextApp.title);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

}
