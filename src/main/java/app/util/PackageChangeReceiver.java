package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Gives a newly added package its white-list rows; an updated one (added with EXTRA_REPLACING,
 * then replaced) keeps its rows and the user's choice; a removed one leaves the lists when they
 * are next loaded.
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
        if (app != null && Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
                && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            new WhiteListManager(context).saveWhiteListApp(app);
        }
    }
}
