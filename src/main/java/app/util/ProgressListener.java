/*
 * Contract for ProgressOverlay and TimedOverlay: show items toward a target progress, then hide
 * with an optional message.
 */
package app.util;

import java.util.List;

public interface ProgressListener {
	boolean show(List<AppInfo> items, double progress);
    boolean hide(String message);
}
