package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Gives an added or replaced package its white-list rows; a removed one leaves the lists when
 * they are next loaded.
 */
public final class PackageChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = intent.getData().getSchemeSpecificPart();
        AppDataManager dataManager = new AppDataManager(context);
        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            dataManager.refresh();
            return;
        }
        AppInfo app = dataManager.findAppInfo(packageName);
        if (app != null) {
            new WhiteListManager(context).saveWhiteListApp(app);
        }
    }
}
