/*
 * Checks the smaller screens. The about and help screens are reached by position from the main
 * screen's drawer and then built from the intent it started, while the search and exit screens are
 * built directly.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.doradosec.taskmaster.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /** The main screen of a user past the guide and setup. */
    static MainActivity mainScreen() {
        // Marks guide and setup as done so the activity stays on its main view instead of
        // finishing.
        RuntimeEnvironment.getApplication().getSharedPreferences("firstStartState", Context.MODE_PRIVATE).edit()
                .putInt("guide_version", 1).putBoolean("isUnconfig", false).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void clickDrawer(MainActivity main, int position) {
        ListView list = (ListView) main.findViewById(R.id.drawer_list);
        // Builds the list's child views without a layout pass, so getChildAt returns a row to pass
        // to performItemClick.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void aboutFromTheDrawerShowsNameAndVersion() {
        MainActivity main = mainScreen();
        // Position 5 is About, matching the drawer order MainScreenTest checks.
        clickDrawer(main, 5);
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("Taskmaster", ((TextView) screen.findViewById(R.id.about_name)).getText().toString());
        assertEquals("Version 1.0", ((TextView) screen.findViewById(R.id.about_version)).getText().toString());
    }

    @Test
    public void helpFromTheDrawerLoadsTheHelpPage() {
        MainActivity main = mainScreen();
        // Position 3 is the help page.
        clickDrawer(main, 3);
        WebHelpActivity help = Robolectric.buildActivity(WebHelpActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Help", ((TextView) help.findViewById(R.id.title_text)).getText().toString());
        assertEquals("https://support.example/",
                shadowOf((WebView) help.findViewById(R.id.mWebView)).getLastLoadedUrl());
    }

    @Test
    public void searchClearButtonEmptiesTheBox() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText box = (EditText) search.findViewById(R.id.test_et);
        box.setText("maps");
        search.findViewById(R.id.clearButton).performClick();
        assertEquals("", box.getText().toString());
    }

    @Test
    public void exitCloseButtonClosesTheScreen() {
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        exit.findViewById(R.id.bt_close).performClick();
        assertTrue(exit.isFinishing());
    }
}
