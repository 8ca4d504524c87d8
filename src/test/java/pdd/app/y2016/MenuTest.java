/*
 * Robolectric tests of the launcher menu. They check which screen each button opens, that the
 * handbook loads its asset page, that back must be pressed twice to leave, and, on a tablet-sized
 * screen, the list and full-version buttons.
 */
package pdd.app.y2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The launcher's main menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Taps the button and returns the class name of the activity it starts.
     */
    private static String opens(Activity menu, int button) {
        Ui.tap(menu.findViewById(button));
        return Ui.next(menu).getComponent().getClassName();
    }

    @Test
    public void launcherShowsMenuWhoseButtonsOpenTheirScreensAndBackTwiceLeaves() throws Exception {
        Activity menu = Ui.launch();
        assertTrue(menu instanceof act_pdd);
        assertEquals("ПДД\nABM A1 B1", ((TextView) menu.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(act_exam.class.getName(), opens(menu, R.id.txt_exam));
        assertEquals(act_cfg.class.getName(), opens(menu, R.id.txt_cfg));
        assertEquals(act_choose.class.getName(), opens(menu, R.id.txt_paperlist));
        Ui.tap(menu.findViewById(R.id.txt_handbook));
        Intent handbook = Ui.next(menu);
        assertEquals(act_webview.class.getName(), handbook.getComponent().getClassName());
        WebView page = (WebView) Ui.start(menu, handbook).findViewById(R.id.webView);
        // Without url parameters in the data, act_webview loads the "url" extra's asset page.
        assertEquals("file:///android_asset/menu.html", shadowOf(page).getLastLoadedUrl());

        menu.onBackPressed();
        // The first back press only shows a toast; the second one finishes the menu.
        assertEquals(menu.getString(R.string.navigation_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isFinishing());
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletMenuOpensBothListsAndTheFullVersion() throws Exception {
        Ui.prefs().edit().putBoolean("night_mode", true).commit();
        Activity menu = Ui.launch();
        assertEquals(act_paperlist.class.getName(), opens(menu, R.id.txt_list));
        assertEquals(act_paperlist_theme.class.getName(), opens(menu, R.id.txt_theme));
        Ui.tap(menu.findViewById(R.id.txt_full));
        assertEquals("market://details?id=bilety.pdd.paid", Ui.next(menu).getDataString());
    }
}
