/*
 * The splash screen, run from a chain of animations. On the first resume it schedules the progress
 * ring and a logo half-turn, and those chain through LogoAnimationListener and
 * ButtonsAnimationListener to reveal the start controls with battery figures. The first window
 * focus decides whether to show a like prompt, based on a stored timestamp. The share button sets
 * up the social SDK's platforms by device country before opening a share popup. The start buttons
 * open MainActivity and finish this screen, while the static Facebook helper gets the lifecycle
 * calls and activity results.
 */
package app.util;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.doradosec.taskmaster.R;
import com.doradosec.taskmaster.activities.MainActivity;
import com.facebook.UiLifecycleHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.facebook.controller.UMFacebookHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Locale;

public class SplashActivity extends BaseActivity implements View.OnClickListener {
	private UMSocialService socialService = UMServiceFactory
			.getUMSocialService("com.doradosec.taskmaster");
	/**
	 * Set true after the first window focus, which comes after the first onResume. So the
	 * animations start on the first resume only, and the like check runs once per instance.
	 */
	private boolean launchedOnce = false;
	private SharedPreferences.Editor prefsEditor;
	private String country;
	private SharedPreferences prefs;
	/**
	 * Read and shown by ButtonsAnimationListener once the animations finish.
	 */
	ViewGroup startButton;
	/**
	 * Filled from the launching intent in onResume and shown by ButtonsAnimationListener. It stays
	 * 0 if no extras are present.
	 */
	int batteryLeftMinutes;
	private ViewGroup shareButton;
	/**
	 * Static, so each onCreate replaces the helper that every instance uses.
	 */
	public static UiLifecycleHelper facebookHelper;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		this.shareButton = ((ViewGroup) findViewById(R.id.share_button));
		this.shareButton.setOnClickListener(this);
		this.startButton = ((ViewGroup) findViewById(R.id.start_button));
		this.startButton.setOnClickListener(this);

		facebookHelper = new UiLifecycleHelper(this, null);
		facebookHelper.onCreate(savedInstanceState);
	}

	protected void onResume() {
		super.onResume();
		if (!this.launchedOnce) {
			Handler progressHandler = new Handler();
			// The progress ring starts after 1500 ms, and the logo turn below is offset to 2100
			// ms.
			progressHandler.postDelayed(new ProgressRunnable(this,
					progressHandler), 1500L);
			final ImageView logoImageView = (ImageView) findViewById(R.id.logo);
			// The logo is laid out only after the first resume, so the pivot is read once it is.
			logoImageView.post(new Runnable() {
				public void run() {
					// Half the width is divided in int first, then by 1.414. For example, left 100
					// and width 200 give 100 + (int)(100 / 1.414) = 170.
					int pivotX = logoImageView.getLeft()
							+ (int) (logoImageView.getWidth() / 2 / 1.414f);
					int pivotY = logoImageView.getTop() + logoImageView.getHeight() / 2;
					// Turning from 0 to 90 degrees leaves the logo edge-on, and fill-after holds
					// it there. LogoAnimationListener then shows the inverse logo starting from
					// -90.
					Rotate3dAnimation rotateAnimation = new Rotate3dAnimation(0.0F, 90.0F, pivotX, pivotY);
					rotateAnimation.setDuration(300L);
					rotateAnimation.setFillAfter(true);
					rotateAnimation
							.setAnimationListener(new LogoAnimationListener(SplashActivity.this));
					logoImageView.setAnimation(rotateAnimation);
					rotateAnimation.setStartOffset(2100L);
					rotateAnimation.start();
				}
			});
		}
		// If there are no extras the call throws and is caught, leaving the previous value. A
		// missing key reads as 0.0, and the cast truncates, so 45.9 becomes 45.
		try {
			batteryLeftMinutes = (int) getIntent().getExtras().getDouble(
					"com.doradosec.taskmaster.battery-left-inc-minutes");
		} catch (Exception ignore) {
			ignore.getMessage();
		}
		facebookHelper.onResume();
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		prefs = context.getSharedPreferences(
				"com.doradosec.taskmaster.config.like", MODE_PRIVATE);
		// The check runs only on the first focus and only while no like has been recorded.
		if ((!this.launchedOnce) && (!this.prefs.getBoolean("have_like", false))) {
			// A zero timestamp means this is the first run: no popup is shown and only the current
			// time is stored below.
			if (prefs.getLong("like_interval", 0L) != 0L) {
				// Within 7 days (604,800,000 ms) of the stored time the method returns without
				// updating it, so the interval keeps counting from the earlier time.
				if (System.currentTimeMillis()
						- prefs.getLong("like_interval", 0L) <= 24L * 60L * 60L
						* 1000L * 7L) {
					launchedOnce = true;
					return;
				}
				// Reached only when more than 7 days have passed. The time stored after it starts
				// a new 7-day wait.
				LikePopup likePopup = new LikePopup(this);
				likePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			}
			// A commit writes the timestamp at once, so the next focus or launch sees it.
			this.prefsEditor = this.prefs.edit();
			this.prefsEditor.putLong("like_interval",
					System.currentTimeMillis());
			this.prefsEditor.commit();
		}
		launchedOnce = true;
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The social SDK finds the SSO handler registered for this request code and passes the
		// result on to it.
		UMSsoHandler ssoHandler = this.socialService.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, intent);
		}
		// The Facebook helper also sees every result, whether or not an SSO handler matched.
		facebookHelper.onActivityResult(requestCode, resultCode, intent,
				new ShareDialogCallback(this));
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void onClick(View clickedView) {
		switch (clickedView.getId()) {
		case R.id.share_button:
			// The lowercase country code "cn" picks WeChat, WeChat Moments and Sina. Any other
			// country picks Twitter, Facebook and Google+.
			country = Locale.getDefault().getCountry().toLowerCase();
			if (country.equals("cn")) {
				socialService.getConfig().setPlatforms(
						new SHARE_MEDIA[] { SHARE_MEDIA.WEIXIN,
								SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA });
				socialService.getConfig().setSsoHandler(new SinaSsoHandler());
				socialService.getConfig().addFollow(SHARE_MEDIA.SINA,
						getString(R.string.sina_follow));
				new UMWXHandler(this, "YOUR_WEIXIN_APP_ID",
						"YOUR_WEIXIN_APP_SECRET").addToSocialSDK();
				// A second WeChat handler, marked for Moments, serves the WEIXIN_CIRCLE platform.
				UMWXHandler wxCircleHandler = new UMWXHandler(this,
						"YOUR_WEIXIN_APP_ID",
						"YOUR_WEIXIN_APP_SECRET");
				wxCircleHandler.setToCircle(true);
				wxCircleHandler.addToSocialSDK();
			} else {
				socialService.getConfig().setPlatforms(
						new SHARE_MEDIA[] { SHARE_MEDIA.TWITTER,
								SHARE_MEDIA.FACEBOOK, SHARE_MEDIA.GOOGLEPLUS });
				socialService.getConfig().supportAppPlatform(this.context,
						SHARE_MEDIA.TWITTER, "cn.jinayu.taskmaster.twitter",
						true);
				socialService.getConfig().addFollow(SHARE_MEDIA.TWITTER,
						getString(R.string.twitter_follow));

				socialService.getConfig().supportAppPlatform(context,
						SHARE_MEDIA.GOOGLEPLUS,
						"com.doradosec.taskmaster.googleplus", true);
				socialService.getConfig().addFollow(SHARE_MEDIA.GOOGLEPLUS,
						getString(R.string.google_follow));
				new UMFacebookHandler(this, "YOUR_FACEBOOK_APP_ID",
						UMFacebookHandler.PostType.FEED).addToSocialSDK();

				socialService.getConfig().addFollow(SHARE_MEDIA.FACEBOOK,
						getString(R.string.facebook_follow));
			}
			// The popup is built only after the SDK config is set, so it offers the platforms
			// chosen above.
			SharePopupWindow sharePopup = new SharePopupWindow(this);
			sharePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.start_button:
			// The splash finishes after MainActivity starts, so it leaves the back stack. This
			// path also fades between screens.
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			finish();
		}
	}

	/**
	 * Turns a view about the Y axis from one angle to another around a fixed center point.
	 */
	public final class Rotate3dAnimation extends Animation {
		private final boolean active;
		private Camera camera;
		private final float centerX;
		private final float centerY;
		private final float depth;
		private final float fromDegrees;
		private SplashActivity owner;
		private final float toDegrees;

		public Rotate3dAnimation(float start, float end, float centerX, float centerY) {
			super();
			this.owner = SplashActivity.this;
			this.fromDegrees = start;
			this.toDegrees = end;
			this.centerX = centerX;
			this.centerY = centerY;
			this.depth = 0.0F;
			this.active = true;
		}

		public final void initialize(int width, int height, int parentWidth,
				int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			// The Camera is made here, and the framework calls initialize before the first
			// applyTransformation.
			this.camera = new Camera();
		}

		protected final void applyTransformation(float interpolatedTime,
				Transformation transformation) {
			// The angle is linear in the interpolated time. For example, from -90 to 0 at t = 0.5
			// gives -45.
			float degrees = this.fromDegrees
					+ (this.toDegrees - this.fromDegrees) * interpolatedTime;
			float centerX = this.centerX;
			float centerY = this.centerY;
			Camera camera = this.camera;
			Matrix matrix = transformation.getMatrix();
			// Saving and restoring keeps each frame's rotation from building up on the camera.
			// With depth fixed at 0, the z move adds nothing.
			camera.save();
			camera.translate(0.0F, 0.0F, this.depth * interpolatedTime);
			camera.rotateY(degrees);
			camera.getMatrix(matrix);
			camera.restore();
			// Moving the center to the origin before the rotation and back after it makes the view
			// turn about (centerX, centerY).
			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
		}
	}

	/**
	 * Set on the enter button by ButtonsAnimationListener. It starts MainActivity like the
	 * start_button case, but with no fade transition.
	 */
	final class StartMainClickListener implements View.OnClickListener {
		private SplashActivity activity;

		StartMainClickListener() {
			this.activity = SplashActivity.this;
		}

		public final void onClick(View view) {
			Intent intent = new Intent(this.activity, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.activity.startActivity(intent);
			this.activity.finish();
		}
	}
}
