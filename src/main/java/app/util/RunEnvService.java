/*
 * Builds one environment report per process and sends it as an analytics event whose name depends
 * on the device vendor. onHandleIntent appends, in order, a device description, a root flag, a
 * block of running packages, accessibility services, permission holders and, when RomAutoConfig
 * reports support, the stored auto-config record. The event map has a single entry whose key is
 * "root" or "No root" and whose value is the whole report. Ordinary exceptions end the run quietly
 * and leave checked false, so a later intent tries again.
 */
package app.util;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.File;
import java.util.HashMap;

public class RunEnvService extends IntentService {

	public RunEnvService() { super("RunEnvIntentService"); }

	@Override protected void onHandleIntent(Intent intent) {
		try {
			int running;
			String type = "No root";

			RunEnvChecker checker = new RunEnvChecker(this);
			// Once a report has been sent in this process, later intents return at once.
			if (RunEnvChecker.isChecked()) { return; }

			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("{");
			StringBuilder device = new StringBuilder();

			// The three recognized vendors report model and ROM version; any other device reports
			// manufacturer, model, display id and Android release.
			if (DeviceInfo.isHuawei()) {
				device.append("p=" + Build.MODEL);
				device.append(" r=" + DeviceInfo.getEmuiVersion());
			} else if (DeviceInfo.isXiaomi()) {
				device.append("p=" + Build.MODEL);
				device.append(" r=" + DeviceInfo.getMiuiVersion());
			} else if (DeviceInfo.isMeizu()) {
				device.append("p=" + Build.MODEL);
				device.append(" r=" + Build.DISPLAY);
			} else {
				device.append("m=" + Build.MANUFACTURER);
				device.append(" p=" + Build.MODEL);
				device.append(" r=" + Build.DISPLAY);
				device.append(" v=" + Build.VERSION.RELEASE);
			}

			stringBuilder.append(device.toString());
			stringBuilder.append("}");

			checker.report.append(stringBuilder.toString());
			// Root is flagged when the listed package is installed or an su file in either path
			// has owner execute or setuid set; for example, a -rwsr-xr-x file gives {r=1}. Because
			// && binds tighter than ||, each file's existence is checked before ls runs.
			if (checker.isPackageInstalled("eu.chainfire.supersu")
				|| new File("/system/bin/su").exists() && RunEnvChecker.isSetuidExecutable("/system/bin/su")
				|| new File("/system/xbin/su").exists() && RunEnvChecker.isSetuidExecutable("/system/xbin/su")) {
				checker.report.append("{r=1}");
				type = "root";
			} else {
				checker.report.append("{r=0}");
			}

			// For example, a mask of 1024 | 4096 with both matching packages installed gives the
			// block {rt=qhsafe rt=cm}.
			running = SecurityAppScanner.runningMask();

			checker.report.append("{");
			// Each package is reported only when it is installed and its bit in running is set. The
			// leading space on the later entries separates them.
			if (checker.isPackageInstalled("com.qihoo360.mobilesafe") && ((running & 1024) != 0)) {
				checker.report.append("rt=qhsafe");
			}
			if (checker.isPackageInstalled("com.qihoo.cleandroid_cn") && ((running & 2048) != 0)) {
				checker.report.append(" rt=qhclean");
			}
			if (checker.isPackageInstalled("com.cleanmaster.mguard_cn") && ((running & 4096) != 0)) {
				checker.report.append(" rt=cm");
			}
			if (checker.isPackageInstalled("com.lbe.security") && ((running & 16384) != 0)) {
				checker.report.append(" rt=lbe");
			}
			if (checker.isPackageInstalled("com.qihoo.antivirus") && ((running & 8192) != 0)) {
				checker.report.append(" rt=qhgeek");
			}
			checker.report.append("}");

			checker.collectAccessibilityServices();
			checker.collectPermissionInfo();

			RomAutoConfig config = new RomAutoConfig(checker.service);

			boolean configResult = config.isSupported();

			// When this ROM has a known auto-config screen, the stored record is appended as
			// {f:...s:...}. Missing keys read as empty strings.
			if (configResult) {
				checker.report.append("{f:"
										  + checker.service.getSharedPreferences("autoconfig_record.re", Context.MODE_PRIVATE).getString("auto_config_fail", "")
										  + "s:" + checker.service.getSharedPreferences("autoconfig_record.re", Context.MODE_PRIVATE).getString("auto_config_ok", "")
										  + "}");
			}

			// The vendor checks run in order, so a device matching more than one uses the first
			// event name, and unlisted manufacturers fall into bekilled_other.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(type, checker.report.toString());
			AnalyticsAgent.onEventWithMap(checker.service, DeviceInfo.isXiaomi() ?
				"bekilled_miui" : (DeviceInfo.isMeizu() ?
				"bekilled_meizu" : (DeviceInfo.isHuawei() ?
				"bekilled_huwei" : (DeviceInfo.isSamsung() ?
				"bekilled_samgung" : (Build.MANUFACTURER.equalsIgnoreCase("oppo") || Build.MANUFACTURER.equalsIgnoreCase("vivo") || Build.MANUFACTURER.equalsIgnoreCase("oneplus") ?
				"bekilled_oppo" : (Build.MANUFACTURER.equalsIgnoreCase("yulong") || Build.MANUFACTURER.equalsIgnoreCase("coolpad") ?
				"bekilled_coolpad" : (Build.MANUFACTURER.equalsIgnoreCase("lenovo") ?
				"bekilled_lenovo" : (Build.MANUFACTURER.equalsIgnoreCase("htc") ?
				"bekilled_htc" : "bekilled_other"))))))), map);
			// Set only after the event is sent, so an exception anywhere above leaves the report
			// to be rebuilt on the next intent.
			RunEnvChecker.checked = true;
		} catch (Exception e) {
			// the environment check is best effort, failures are ignored
		} catch (Throwable e) {
			// Errors and other throwables that are not Exceptions propagate unchanged, without
			// being wrapped.
			throw RunEnvService.<RuntimeException>rethrow(e);
		}
	}

	// rethrows a throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
