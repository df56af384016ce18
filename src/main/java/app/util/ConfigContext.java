/*
 * Settings screen that loads stored values from ConfigManager into three checkboxes and a
 * DelaySlider. After that it listens for changes. Any change updates the in-memory config and
 * state, stores them, and starts MonitorService with a config-change extra so the service can
 * react.
 */
package app.util;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * The settings screen: stop after the screen locks and its delay, the floating button and whether
 * it shows only on the home screen. Each change is stored and sent to MonitorService.
 */
public class ConfigContext extends BaseActivity2
        implements CompoundButton.OnCheckedChangeListener, DelaySlider.Listener {
    private ConfigManager manager;
    private CheckBox lockStop;
    private CheckBox floatButton;
    private CheckBox onlyLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config_layout);
        titleView.setText(R.string.config_title);
        manager = new ConfigManager(this);
        lockStop = (CheckBox) findViewById(R.id.config_lock_stop);
        floatButton = (CheckBox) findViewById(R.id.config_float);
        onlyLauncher = (CheckBox) findViewById(R.id.config_float_launcher);
        DelaySlider slider = (DelaySlider) findViewById(R.id.config_delay);

        // The stored values are applied before the listeners are attached at 920, so restoring
        // them does not store or send a change.
        lockStop.setChecked(manager.getConfig().enabled);
        floatButton.setChecked(manager.getState().floatStat);
        onlyLauncher.setChecked(manager.getState().onlyLauncher);
        // The only-on-home-screen box stays usable only while the floating button is on.
        onlyLauncher.setEnabled(floatButton.isChecked());
        slider.setDelay(manager.getConfig().lockDelay);

        lockStop.setOnCheckedChangeListener(this);
        floatButton.setOnCheckedChangeListener(this);
        onlyLauncher.setOnCheckedChangeListener(this);
        slider.setListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // One handler serves all three boxes and re-reads every box, so the source button does not
        // matter. Both enabled and lockScreen follow the lock-stop box.
        manager.getConfig().enabled = lockStop.isChecked();
        manager.getConfig().lockScreen = lockStop.isChecked();
        manager.getState().floatStat = floatButton.isChecked();
        manager.getState().onlyLauncher = onlyLauncher.isChecked();
        // The dependent box is re-enabled or disabled on every change, mirroring the setup in
        // onCreate.
        onlyLauncher.setEnabled(floatButton.isChecked());
        changed();
    }

    @Override
    public void onDelayChanged(int seconds) {
        manager.getConfig().lockDelay = seconds;
        changed();
    }

    private void changed() {
        // The settings are stored before the service is started, so the stored values are already
        // updated when the intent is sent.
        manager.store();
        Intent intent = new Intent(this, MonitorService.class);
        // startService delivers this intent to the running service, or starts it first if it is
        // not running.
        intent.putExtra("com.doradosec.taskmaster.config_change", true);
        startService(intent);
    }
}
