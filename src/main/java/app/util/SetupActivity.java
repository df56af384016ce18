package app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.doradosec.taskmaster.R;
import com.doradosec.taskmaster.accessibility.TaskmasterAccessibilityService;
import com.doradosec.taskmaster.activities.MainActivity;

/**
 * Setup screen. The enter button is enabled only when no step is left open: the auto-config step
 * (AccessibilityHelper.isSetupPending) and, on Meizu devices, the screen-lock step.
 */
@SuppressWarnings("deprecation")
public class SetupActivity extends Activity {
	private ContextWrapper romAutoConfig = null;
	private SetupActivity.ActivityWatcher watcher = null;
	private SharedPreferences prefs;
	private static Handler handler;
	/**
	 * instance and handler are static and replaced on every onCreate. The listeners and runnables
	 * use instance, so they act on the most recent activity.
	 */
	private static SetupActivity instance;
	private static CompactOverlay guideToast = null;
	private static Toast toast = null;
	static final String TAG = SetupActivity.class.getSimpleName();

	static ContextWrapper getHelper(SetupActivity activity) {
		return activity.romAutoConfig;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setuplayout);
		instance = this;
		handler = new Handler();
	}
	
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();

			prefs = getSharedPreferences("firstStartState", MODE_PRIVATE);
			// This stays true only when every step is done. Any branch that leaves a step open
			// sets it to false, which keeps the enter button disabled.
			boolean allStepsDone = true;

			Intent intent = getIntent();

			// Stops an ActivityWatcher poll left from an earlier visit before the screen is
			// rebuilt.
			if(watcher != null) {
				handler.removeCallbacks(watcher);
				watcher = null;
			}

			final Button autoButton=(Button) findViewById(R.id.configbutton);
			boolean configPending = AccessibilityHelper.isSetupPending(instance);
			// A false result is treated as the auto-config step being done.
			if (!configPending) {
				autoButton.setEnabled(false);
				autoButton.setTextColor(Color.parseColor("#FFFFFF"));
				autoButton.setText(R.string.autoConfigIsSetted);
				// The RomAutoConfig instance is created once per activity and reused on later resumes.
				if(romAutoConfig==null){
					romAutoConfig = new RomAutoConfig(instance);
				}
				boolean helperReady = ((RomAutoConfig) romAutoConfig).isSupported();
				if(helperReady){
					// When relaunched with stop-config-self true, autoConfigFinish is recorded and
					// the overlay is hidden.
					if(intent.getBooleanExtra("com.doradosec.taskmaster.stop-config-self", false)) {
						prefs.edit().putBoolean("autoConfigFinish", true).commit();
						if(guideToast != null) {
							guideToast.hide();
						}
					} else if(!prefs.getBoolean("autoConfigFinish", false)) {
						if(toast != null) {
							toast.cancel();
							toast = null;
						}
						if(guideToast == null) {
							guideToast = new CompactOverlay(instance);
						}
						CompactOverlay overlay = guideToast;
						overlay.toast.show();
						overlay.post(overlay.updateTask);
						CompactOverlay.baseTime = System.currentTimeMillis();
						new Handler().postDelayed(new DelayedCheckTask(this), 500);
						allStepsDone = false;
					}

				}			
			} else {
				autoButton.setEnabled(true);
				autoButton.setOnClickListener(new ToastClickListener());
				// autoConfigFinish is reset here so the overlay can show again after the next
				// auto-config run.
				prefs.edit().putBoolean("autoConfigFinish", false).commit();
				allStepsDone = false;
			}
			
			final Button screenlockButton=(Button) findViewById(R.id.screenlockBtn);
			LinearLayout screenlockContainer = ((LinearLayout) findViewById(R.id.screenlockContainer));
			// The screen-lock step exists only on Meizu devices. Elsewhere its container is hidden
			// and it never blocks the enter button.
			if(DeviceInfo.isMeizu()) {
				if(!prefs.getBoolean("meizuScreenlockEnabled", false)){
					screenlockButton.setEnabled(true);
					screenlockButton.setOnClickListener(new ScreenlockClickListener());
		
					allStepsDone = false;
				} else {
					screenlockButton.setEnabled(false);
					screenlockButton.setTextColor(Color.parseColor("#FFFFFF"));
					screenlockButton.setText(R.string.screenlockIsDenied);
				}
			} else {
				screenlockContainer.setVisibility(View.GONE);
			}
			final Button openAppButton=(Button) findViewById(R.id.enterbtn);		
			final CheckBox checkBox=(CheckBox) findViewById(R.id.autocc);
			final LinearLayout setupCheckboxContainer=((LinearLayout)findViewById(R.id.setupCheckbox));
			if(allStepsDone) {
				prefs.edit().putBoolean("isUnconfig", false).commit();
				checkBox.setVisibility(View.VISIBLE);
				setupCheckboxContainer.setVisibility(View.VISIBLE);
				openAppButton.setVisibility(View.VISIBLE);
				openAppButton.setEnabled(true);
				openAppButton.setTextColor(Color.parseColor("#FFFFFF"));
				openAppButton.setOnClickListener(new OpenAppClickListener(this,checkBox));
			} else {
				openAppButton.setEnabled(false);
			}

			AnalyticsAgent.onResume(this);
		} catch (Throwable t) {
			// sneakyThrow rethrows any Throwable unchanged, checked ones included, even though
			// onResume declares none.
			throw sneakyThrow(t);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always opens MainActivity and finishes this activity, then still passes the event
		// to the default handling.
		if(event.getAction() == KeyEvent.ACTION_DOWN) {
			if(keyCode == KeyEvent.KEYCODE_BACK) {
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		} 
		return super.onKeyDown(keyCode, event);	
	}

	// Rethrows checked exceptions from the reflective calls without wrapping them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	final class ToastClickListener implements View.OnClickListener {
		private SetupActivity host;
		ToastClickListener() {
			this.host = SetupActivity.this;
		}
		@Override
		public final void onClick(View clicked) {
			try {
				if(host.watcher == null) {
					// A single ActivityWatcher is created and reused; once posted, it reposts
					// itself until it succeeds.
					host.watcher = host.new ActivityWatcher();
				}
				handler.removeCallbacks(host.watcher);
				handler.post(host.watcher);
				AccessibilityHelper.openSettings(instance);
				View view = LayoutInflater.from(instance).inflate(
						R.layout.toastlayout, null);
				Point size = new Point();
				WindowManager wm = (WindowManager)(instance
						.getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
				Display display = wm.getDefaultDisplay();
				display.getSize(size);
				((RelativeLayout)view
						.findViewById(R.id.resultToast)).setLayoutParams(
								new LinearLayout.LayoutParams(size.x, LinearLayout.LayoutParams.WRAP_CONTENT));
				// The toast is built only once, so only the view inflated on the first click is
				// used. Views inflated on later clicks are dropped.
				if(toast == null) {
					toast = new Toast(instance);
					toast.setDuration(Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.setView(view);
				}
				toast.show();
			} catch (Throwable t) {
				throw sneakyThrow(t);
			}
		}
	}

	/**
	 * Polls AccessibilityHelper.isServiceEnabled every 500 ms. When it returns true, this cancels
	 * the toast, passes the top
	 * activity's class name to TaskmasterAccessibilityService and brings SetupActivity back.
	 */
	final class ActivityWatcher implements Runnable {  
		private SetupActivity activity;  
		ActivityWatcher() {  
			this.activity = SetupActivity.this;  
		}  

		@Override
		public final void run() {  
			try {
				boolean configFinished = AccessibilityHelper.isServiceEnabled(instance);
				if(configFinished) {  
					Intent intent = new Intent(activity,SetupActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					try {
						if(toast != null) {  
							toast.cancel();  
							toast = null;  
						}
						// handler was created on the main thread, so this sleep blocks the UI for
						// 100 ms.
						Thread.sleep(100);  
					} catch (InterruptedException e) {
						e.getMessage();  
					}
					Intent serviceIntent=new Intent(instance.getApplicationContext(), TaskmasterAccessibilityService.class);
					serviceIntent.putExtra("com.doradosec.taskmater.service-perform-button", true);
					ActivityManager am=(ActivityManager)instance.getSystemService(ACTIVITY_SERVICE);
					// The first entry of getRunningTasks is the top task. An empty list would
					// throw IndexOutOfBoundsException.
					ActivityManager.RunningTaskInfo info = am.getRunningTasks(2).get(0);
					serviceIntent.putExtra("com.doradosec.taskmater.service-top-activity", info.topActivity.getClassName());
					activity.startService(serviceIntent);
					// The activity is started from the application context, which is why
					// FLAG_ACTIVITY_NEW_TASK is set.
					instance.getApplicationContext().startActivity(intent);  
				} else {  
					try {
						handler.postDelayed(this, 500);  
					} catch (Exception e) {
						e.getMessage();  
					}  
				}  
			} catch (Throwable t) {
				throw sneakyThrow(t);
			}

		}  
	}
	/**
	 * Disables and then re-enables the keyguard. meizuScreenlockEnabled is then set whether or not
	 * that threw, and onResume is rerun to refresh the buttons.
	 */
	final class ScreenlockClickListener implements View.OnClickListener {
		private SetupActivity host;
			
		ScreenlockClickListener() {
			host = SetupActivity.this;
		}
		
		@Override
		public void onClick(View view) {
			try{
				KeyguardManager keyguardManager=(KeyguardManager)host.getSystemService(KEYGUARD_SERVICE);
				KeyguardManager.KeyguardLock lock=keyguardManager.newKeyguardLock(TAG);
				lock.disableKeyguard();
				lock.reenableKeyguard();
			}catch(Exception e){
				e.getMessage();
				AnalyticsAgent.reportException(instance, e);
			}
			host.prefs.edit().putBoolean("meizuScreenlockEnabled", true).commit();
			// onResume is called directly, outside the lifecycle, so AnalyticsAgent.onResume runs
			// again as well.
			host.onResume();
		}
	}

}
