/*
 * Clicks drawer item 2 of the main screen three times, changing the update data between clicks.
 * latest writes a version code and the name "2.0" into the update agent's preferences. A stored
 * code of 2 gives a dialog naming 2.0, a code of 1 gives the "latest version" toast, and having no
 * active network gives the timeout toast. The activity and the preferences persist between steps,
 * so their order matters.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.doradosec.taskmaster.activities.MainActivity;
import com.umeng.update.UmengUpdateAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private void latest(int versionCode) {
        app.getSharedPreferences(UmengUpdateAgent.PREFS, Context.MODE_PRIVATE).edit()
                .putInt(UmengUpdateAgent.KEY_VERSION_CODE, versionCode)
                .putString(UmengUpdateAgent.KEY_VERSION, "2.0").commit();
    }

    @Test
    public void checkForUpdateGivesEachAnswer() {
        MainActivity main = ScreensTest.mainScreen();

        latest(2);
        ScreensTest.clickDrawer(main, 2);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("2.0"));

        latest(1);
        ScreensTest.clickDrawer(main, 2);
        assertEquals("You have the latest version (1.0)", ShadowToast.getTextOfLatestToast());

        // With no active network the timeout toast appears, even though code 1 is still stored.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ScreensTest.clickDrawer(main, 2);
        assertEquals("The update check timed out", ShadowToast.getTextOfLatestToast());
    }
}
