/*
 * Collects pieces of a text report about the device environment into the shared report buffer,
 * which RunEnvService fills in order and sends as one analytics event. The instance methods query
 * the PackageManager and AccessibilityManager of the wrapped service and append brace-delimited
 * entries such as {p=... v=...} or {As=...}. The static checked flag records that a report has
 * been sent in this process. reportAutoConfig separately turns a map of auto-config results into
 * stored success and failure strings and uploads the failures.
 */
package app.util;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.accessibility.AccessibilityManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RunEnvChecker extends ContextWrapper {

	/**
	 * Static, so it lasts for the process lifetime; RunEnvService sets it only after the event has
	 * been sent.
	 */
	static boolean checked = false;
	/**
	 * Shared with RunEnvService, which appends to it directly between calls to the collecting
	 * methods.
	 */
	StringBuffer report;
	final RunEnvService service;
	private PackageManager packageManager;

	public RunEnvChecker(RunEnvService service) {
		super(service);
		this.report = new StringBuffer();
		this.service = service;
		packageManager = this.service.getPackageManager();
	}

	public static boolean isChecked() { return checked; }

	/**
	 * Scans the full list of installed applications on every call, so checking five names lists
	 * the packages five times.
	 */
	final boolean isPackageInstalled(String packageName) {
		final List<ApplicationInfo> packages = packageManager.getInstalledApplications(0);
		for (ApplicationInfo info : packages) {
			if (packageName.equals(info.packageName)) { return true; }
		}
		return false;
	}

	/**
	 * Lists non-system packages other than this app that request any of the three process-control
	 * permissions, one {p=name v=version} block per package. The break stops after the first
	 * match, so a package asking for two of them appears once. The outer braces stay even with no
	 * matches, giving {}.
	 */
	public final void collectPermissionInfo() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("{");
		final List<PackageInfo> packages = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS | PackageManager.GET_UNINSTALLED_PACKAGES);
		for (PackageInfo packageInfo : packages) {
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) { continue; }
			if (packageInfo.packageName.equals(getPackageName())) { continue; }
			if (packageInfo.requestedPermissions == null) { continue; }
			if (packageInfo.requestedPermissions.length > 0) {
				for (String permission : packageInfo.requestedPermissions) {
					if ("android.permission.FORCE_STOP_PACKAGES".equals(permission)
						|| "android.permission.KILL_BACKGROUND_PROCESSES".equals(permission)
						|| "android.permission.RESTART_PACKAGES".equals(permission)) {
						stringBuilder.append("{");
						stringBuilder.append("p=" + packageInfo.packageName);
						stringBuilder.append(" v=" + packageInfo.versionName);
						stringBuilder.append("}");
						break;
					}
				}
			}
		}
		stringBuilder.append("}");
		report.append(stringBuilder);
	}

	/**
	 * Adds one {As=package} entry for each enabled generic-feedback accessibility service that has
	 * resolve info.
	 */
	final boolean collectAccessibilityServices() {
		final AccessibilityManager accessibilityManager = (AccessibilityManager) this.service.getSystemService(ACCESSIBILITY_SERVICE);
		if (accessibilityManager == null) { return false; }
		final List<AccessibilityServiceInfo> serviceInfoList = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_GENERIC);
		if (serviceInfoList == null) { return false; }
		for (AccessibilityServiceInfo serviceInfo : serviceInfoList) {
			if (serviceInfo.getResolveInfo() != null) {
				report.append("{As=" + serviceInfo.getResolveInfo().serviceInfo.packageName + "}");
			}
		}
		return false;
	}

	/**
	 * Returns the version name of the installed package, or the literal text unkown when the
	 * package is not found.
	 */
	private static String getPackageVersion(AccessibilityService service, String packageName) {
		List<PackageInfo> packageInfoList = service.getPackageManager().getInstalledPackages(0);
		for (final PackageInfo packageInfo : packageInfoList) {
			if (packageName.equals(packageInfo.packageName)) { return packageInfo.versionName; }
		}
		return "unkown";
	}

	/**
	 * A value of 100 counts as success and is added as {key}. Any other value goes into the
	 * failure text as {key: value ...}, followed by the model and ROM version for the three vendor
	 * keys or by the package version for any other key. For example, "huawei" mapped to 3 starts a
	 * failure entry "{huawei: 3 p:". Both strings are then saved, replacing earlier results.
	 */
	public static void reportAutoConfig(AccessibilityService service, HashMap<String, Integer> autoConfigMap) {
		if (autoConfigMap == null || autoConfigMap.isEmpty()) { return; }
		StringBuilder fail = new StringBuilder();
		StringBuilder success = new StringBuilder();
		for (Map.Entry<String, Integer> item : autoConfigMap.entrySet()) {
			if (item.getValue() == 100) {
				success.append("{" + item.getKey() + "}");
			} else {
				fail.append("{" + item.getKey() + ": " + item.getValue() + " ");
				if (item.getKey().equals("huawei")) {
					fail.append("p:" + Build.MODEL);
					fail.append(" r:" + DeviceInfo.getEmuiVersion());
				} else if (item.getKey().equals("xiaomi")) {
					fail.append("p:" + Build.MODEL);
					fail.append(" r:" + DeviceInfo.getMiuiVersion());
				} else if (item.getKey().equals("meizu")) {
					fail.append("p:" + Build.MODEL);
					fail.append(" r:" + Build.DISPLAY);
				} else {
					fail.append("v:" + RunEnvChecker.getPackageVersion(service, item.getKey()));
				}
				fail.append("}");
			}
		}
		// The failure builder is empty when every entry succeeded, and each failure entry is
		// longer than two characters, so only runs with at least one failure upload.
		if (fail.length() > 2) {
			ReportUploader.upload(service, "auto", fail.toString());
		}
		service.getSharedPreferences("autoconfig_record.re", Context.MODE_PRIVATE)
			.edit()
			.putString("auto_config_fail", fail.toString())
			.putString("auto_config_ok", success.toString())
			.commit();
	}

	/**
	 * Runs ls -l on the path and checks the first output line. It returns false when the command
	 * throws IOException or prints nothing, and the process is destroyed whenever it was started.
	 */
	static boolean isSetuidExecutable(String filename) {
		boolean result = false;
		Process process = null;
		try {
			process = Runtime.getRuntime().exec("ls -l " + filename);
			BufferedReader lsReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = null;
			line = lsReader.readLine();
			if (line != null && line.length() >= 4) {
				// owner execute position of the ls mode string: 'x' or setuid 's'
				char ownerExecute = line.charAt(3);
				if (ownerExecute == 's' || ownerExecute == 'x') {
					result = true;
				}
			}
		} catch (IOException ignored) {
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
		return result;
	}
}
