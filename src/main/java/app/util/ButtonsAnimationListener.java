/*
 * Runs when the second logo turn ends and reveals the splash screen's controls. It reaches the
 * activity through the logo listener that created it, makes the enter button open the main screen
 * and fills the data text with the estimated battery minutes and a stored time total. Then it
 * shows the buttons and data fields and slides them up into place over 200 ms.
 */
package app.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.doradosec.taskmaster.R;

final class ButtonsAnimationListener implements Animation.AnimationListener {
	private LogoAnimationListener logoListener;

	ButtonsAnimationListener(LogoAnimationListener logoListener) {
		this.logoListener = logoListener;
	}

	public final void onAnimationStart(Animation animation) {
	}

	public final void onAnimationRepeat(Animation animation) {
	}

	public final void onAnimationEnd(Animation animation) {
		SplashActivity splash = this.logoListener.splash;
		Button startButton = (Button) splash.findViewById(R.id.enter_button);

		// StartMainClickListener is an inner class, so it is created through the splash instance
		// and starts MainActivity from it.
		startButton.setOnClickListener(splash.new StartMainClickListener());
		LinearLayout dataLayout = (LinearLayout) splash
				.findViewById(R.id.data_fields);
		TextView timeSavedText = (TextView) splash
				.findViewById(R.id.time_saved_field);

		// Mode 4 is Context.MODE_MULTI_PROCESS, and a missing key reads as 0. The long math
		// divides by 60 and keeps two decimals. For example, 125 gives 12500 / 60 = 208 in integer
		// division, then 208 / 100.0 = 2.08.
		String timeAddedInfo = splash.getString(R.string.calc_battery_time,new Object[]{
			Float.valueOf((splash.context.getApplicationContext().getSharedPreferences("power_svae_record", 4)
					.getLong("total_increase_time", 0L) * 100L / 60L / 100.0F))});

		timeSavedText.setText(new StringBuilder(String.valueOf(
				splash.getString(R.string.estimated_battery_level, splash.batteryLeftMinutes)))
				.append("\n").append(timeAddedInfo).toString());
		startButton.setVisibility(View.VISIBLE);
		dataLayout.setVisibility(View.VISIBLE);
		// This is the start_button group found in onCreate, a different view from the enter_button
		// looked up above; both are made visible.
		splash.startButton.setVisibility(View.VISIBLE);

		// The animation moves from 50 pixels below to the resting position. One instance drives
		// both views, and fill-after keeps them at the end point.
		Animation slideUp = new TranslateAnimation(0.0F, 0.0F, 50.0F, 0.0F);
		startButton.setAnimation(slideUp);
		dataLayout.setAnimation(slideUp);
		slideUp.setDuration(200L);
		slideUp.setFillAfter(true);
		slideUp.start();
	}
}
