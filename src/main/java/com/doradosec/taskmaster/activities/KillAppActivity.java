/*
 * Starts MonitorService with a force-stop request that carries the stop list from the launching
 * intent, then pulses the logo; the pulse's listener drives the slide-out and slide-in steps.
 * resultReceiver waits for the service's battery-life-increase broadcast, passes its minutes on to
 * SplashActivity and finishes. wasRunning is true from the start request until that broadcast
 * arrives. The receiver is registered in onCreate and unregistered in onDestroy, so those two
 * calls must stay paired.
 */
package com.doradosec.taskmaster.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.doradosec.taskmaster.R;

import app.util.ActivityRef;
import app.util.KillAppAnimationListener;
import app.util.MonitorService;
import app.util.SplashActivity;
import app.util.StopServiceTask;

/**
 * Asks MonitorService to stop the packages of stop_list and plays the stopping animation; when
 * the run ends it opens SplashActivity with the minutes gained.
 */
public class KillAppActivity extends ActivityRef {
    /**
     * The same key reads the minutes from the broadcast and writes them for SplashActivity.
     */
    private static final String MINUTES = "com.doradosec.taskmaster.battery-left-inc-minutes";
    private boolean wasRunning;
    private Handler handler = new Handler();

    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Cleared before leaving, so isRunning reports false once the result is in; a
            // broadcast without the extra passes on 0.0 minutes.
            wasRunning = false;
            Intent result = new Intent(KillAppActivity.this, SplashActivity.class);
            result.putExtra(MINUTES, intent.getDoubleExtra(MINUTES, 0.0D));
            startActivity(result);
            finish();
        }
    };

    /**
     * Reads the flag of the instance passed in, not any shared state.
     */
    public static boolean isRunning(KillAppActivity activity) {
        return activity.wasRunning;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kill_app);
        // Registered before startService, so a result broadcast the service sends quickly is not
        // missed.
        registerReceiver(resultReceiver, new IntentFilter("com.doradosec.taskmaster.battery-life-increase"));

        Intent stopIntent = new Intent(this, MonitorService.class);
        stopIntent.putExtra("com.doradosec.taskmater.service-force-stop", true);
        // The list is passed through as it is; if the launching intent has no stop_list, this
        // extra is null.
        stopIntent.putStringArrayListExtra("com.doradosec.taskmaster.stop_list",
                getIntent().getStringArrayListExtra("com.doradosec.taskmaster.stop_list"));
        startService(stopIntent);
        // Set only after the start request has gone out.
        wasRunning = true;

        ImageView logo = (ImageView) findViewById(R.id.kill_logo);
        ImageView result = (ImageView) findViewById(R.id.kill_result);
        ((AnimationDrawable) logo.getDrawable()).start();
        // Moves the view up by its own height while it fades to transparent over 500 ms; fillAfter
        // keeps it hidden afterwards instead of snapping back.
        AnimationSet slideOut = new AnimationSet(true);
        slideOut.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1));
        slideOut.addAnimation(new AlphaAnimation(1, 0));
        slideOut.setDuration(500);
        slideOut.setFillAfter(true);
        // Starts one view-height below its place and slides up into it over 500 ms.
        TranslateAnimation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        slideIn.setDuration(500);
        // Scales the logo to 120% around its centre and back: one run plus three reversed repeats,
        // 4 × 600 ms = 2.4 s in all.
        Animation pulse = new ScaleAnimation(1, 1.2f, 1, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        pulse.setDuration(600);
        pulse.setRepeatCount(3);
        pulse.setRepeatMode(Animation.REVERSE);
        // The listener gets both views and both animations, so the later steps run from its
        // callbacks and not from here.
        pulse.setAnimationListener(new KillAppAnimationListener(this, logo, slideOut, result, slideIn));
        logo.startAnimation(pulse);
    }

    @Override
    public void onBackPressed() {
        // Posted to the handler, so StopServiceTask runs on a later pass of the main loop, after
        // super.onBackPressed has begun finishing the activity.
        handler.post(new StopServiceTask(this));
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered throws.
        unregisterReceiver(resultReceiver);
        super.onDestroy();
    }
}
