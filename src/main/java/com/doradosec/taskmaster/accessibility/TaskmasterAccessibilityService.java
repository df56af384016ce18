package com.doradosec.taskmaster.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import app.util.ForceStopper;
import app.util.RomAutoConfig;
import app.util.RunEnvChecker;
import app.util.SetupActivity;

import java.util.HashMap;

/**
 * Works the screens that other apps show: an app's details screen during a force-stop run, and
 * the ROM's autostart screen that RomAutoConfig opened during setup.
 */
public class TaskmasterAccessibilityService extends AccessibilityService {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getBooleanExtra("com.doradosec.taskmater.service-perform-button", false)) {
            performGlobalAction(GLOBAL_ACTION_BACK);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (root == null) {
            return;
        }
        if (switchAutoConfig(event, root)) {
            return;
        }
        ForceStopper run = ForceStopper.getCurrent();
        if (run != null) {
            pressForceStop(run, root);
        }
    }

    /**
     * On the details screen of the run's current app presses Force stop, then OK in its dialog,
     * and moves the run on; a Force stop that is already disabled means the app is stopped.
     */
    private void pressForceStop(ForceStopper run, AccessibilityNodeInfo root) {
        if (run.isConfirming()) {
            AccessibilityNodeInfo ok = findByText(root, getString(android.R.string.ok));
            if (ok != null && ok.performAction(AccessibilityNodeInfo.ACTION_CLICK) && !run.next()) {
                performGlobalAction(GLOBAL_ACTION_BACK);
            }
            return;
        }
        AccessibilityNodeInfo button = findByText(root, "Force stop");
        if (button == null || findByText(root, run.getLabel()) == null) {
            return;
        }
        if (!button.isEnabled()) {
            if (!run.next()) {
                performGlobalAction(GLOBAL_ACTION_BACK);
            }
        } else if (button.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
            run.setConfirming();
        }
    }

    private interface Match {
        boolean test(AccessibilityNodeInfo node);
    }

    /** The first node of the tree, depth first, that matches; null when none does. */
    private static AccessibilityNodeInfo find(AccessibilityNodeInfo node, Match match) {
        if (node == null || match.test(node)) {
            return node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo found = find(node.getChild(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static AccessibilityNodeInfo findByText(AccessibilityNodeInfo root, String text) {
        return find(root, node -> node.getText() != null && text.equalsIgnoreCase(node.getText().toString()));
    }

    /**
     * On the ROM screen that RomAutoConfig opened, switches this app's entry on, reports the outcome
     * (100 on, 1 entry not found, 2 no switch in the entry, 3 the switch refused the click) and
     * reopens setup. False for any other screen.
     */
    private boolean switchAutoConfig(AccessibilityEvent event, AccessibilityNodeInfo root) {
        String rom = RomAutoConfig.pendingRom(event.getPackageName());
        if (rom == null) {
            return false;
        }
        int outcome;
        AccessibilityNodeInfo entry = findByText(root, getApplicationInfo().loadLabel(getPackageManager()).toString());
        if (entry == null) {
            AccessibilityNodeInfo list = find(root, AccessibilityNodeInfo::isScrollable);
            if (list != null && list.performAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD)) {
                return true;
            }
            outcome = 1;
        } else {
            // The entry's row is its highest ancestor below the scrolling list.
            AccessibilityNodeInfo toggle = null;
            for (AccessibilityNodeInfo row = entry; row != null && toggle == null && !row.isScrollable(); row = row.getParent()) {
                toggle = find(row, AccessibilityNodeInfo::isCheckable);
            }
            if (toggle == null) {
                outcome = 2;
            } else {
                AccessibilityNodeInfo target = toggle;
                while (target.getParent() != null && !target.isClickable()) {
                    target = target.getParent();
                }
                outcome = toggle.isChecked() || target.performAction(AccessibilityNodeInfo.ACTION_CLICK) ? 100 : 3;
            }
        }
        RomAutoConfig.clearPending();
        HashMap<String, Integer> result = new HashMap<String, Integer>();
        result.put(rom, outcome);
        RunEnvChecker.reportAutoConfig(this, result);
        Intent setup = new Intent(this, SetupActivity.class);
        setup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        setup.putExtra("com.doradosec.taskmaster.stop-config-self", true);
        startActivity(setup);
        return true;
    }

    @Override
    public void onInterrupt() {
    }
}
