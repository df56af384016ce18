/*
 * Starts MonitorService, then sends a new user to the guide or the setup screen and finishes;
 * otherwise it shows the battery and pager fragments. A reloadFlag extra on the launching intent
 * or a later one sets ProcessListFragment.needsReload. Back opens an exit confirmation instead of
 * leaving.
 */
package com.doradosec.taskmaster.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.doradosec.taskmaster.R;

import app.util.ActivityRef;
import app.util.BatteryFragment;
import app.util.ExitClickListener;
import app.util.GuideActivity;
import app.util.MonitorService;
import app.util.PagerFragment;
import app.util.ProcessListFragment;
import app.util.SetupActivity;

/**
 * The main screen: the battery time over the running-app list, and the drawer menu.
 */
public class MainActivity extends ActivityRef {
    /** Set once the white-list tables are built. */
    public static boolean isUpToDate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started before the first-run checks, so the service runs even when this screen
        // redirects.
        startService(new Intent(this, MonitorService.class));

        // A new user sees the guide first, which leads to setup; setup is shown until it is done.
        SharedPreferences prefs = getSharedPreferences("firstStartState", MODE_PRIVATE);
        // A missing guide_version reads as 0, so a fresh install goes to the guide; finish() keeps
        // back from returning here.
        if (prefs.getInt("guide_version", 0) < 1) {
            startActivity(new Intent(this, GuideActivity.class));
            finish();
            return;
        }
        if (prefs.getBoolean("isUnconfig", true)) {
            startActivity(new Intent(this, SetupActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        // Runs only on first creation; after recreation the fragment manager restores both
        // fragments, and adding them again would stack duplicates.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.battery_container, new BatteryFragment())
                    .add(R.id.pager_container, new PagerFragment())
                    .commit();
        }
        readReloadFlag(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readReloadFlag(intent);
    }

    /**
     * Only ever sets the flag; a missing or false extra leaves needsReload as it was.
     */
    private void readReloadFlag(Intent intent) {
        if (intent.getBooleanExtra("reloadFlag", false)) {
            ProcessListFragment.needsReload = true;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back can only leave through the dialog's exit
        // button; cancel has a null listener and just dismisses the dialog.
        new AlertDialog.Builder(this)
                .setMessage(R.string.exit_confirm)
                .setPositiveButton(R.string.exit, new ExitClickListener(this))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
