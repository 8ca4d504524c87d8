/*
 * Robolectric tests of act_choose. They count visits by building a new act_choose each time, check
 * when the top-100 button and the rating prompt appear, and check where the full-version button
 * leads. The Ui helpers seed the question bank, tap views, fetch the next started intent or the
 * latest dialog, and read preferences.
 */
package pdd.app.y2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Scanner;

/** act_choose's top-100 gate, its rating prompt, the full version and the ads. */
@RunWith(RobolectricTestRunner.class)
public class ChooseTest {

    /**
     * Creates, starts and resumes a new act_choose; each call counts as one visit.
     */
    private static Activity visit() {
        return Robolectric.buildActivity(act_choose.class).setup().get();
    }

    @Test
    public void top100ShowsFromTheThirdVisitAndOpensOnlyAfterTheRatingDialog() throws Exception {
        // Seeds the question bank, which the top-100 screen loads its questions from.
        Ui.db();
        Activity choose = null;
        for (int k = 0; k < 3; k++) {
            choose = visit();
            // Only on the third visit (k == 2) is the button shown.
            assertEquals(k == 2 ? View.VISIBLE : View.GONE, choose.findViewById(R.id.txt_top100).getVisibility());
        }
        Ui.tap(choose.findViewById(R.id.txt_top100));
        // The first tap starts nothing and only shows the rating dialog.
        assertNull(Ui.next(choose));
        Ui.clickOk();
        assertEquals("market://details?id=pdd.app.y2016", Ui.next(choose).getDataString());
        // Confirming the dialog opens the store page and records rate_ok.
        assertTrue(Ui.prefs().getBoolean("rate_ok", false));

        // Now that rate_ok is set, the same tap opens the top-100 screen directly.
        Ui.tap(choose.findViewById(R.id.txt_top100));
        Intent top = Ui.next(choose);
        // The "\A" delimiter makes the Scanner return the whole asset as a single token.
        JSONArray ids = new JSONArray(new Scanner(choose.getAssets().open("top100.json")).useDelimiter("\\A").next());
        @SuppressWarnings("unchecked")
        ArrayList<Question> questions = (ArrayList<Question>) top.getSerializableExtra("questions");
        assertEquals(100, questions.size());
        // The questions must follow the order of the ids in the asset.
        for (int i = 0; i < 100; i++) assertEquals(ids.getInt(i), questions.get(i).getId());
        assertEquals(100, Ui.tabCount(Ui.start(choose, top)));
    }

    @Test
    public void reviewPromptShowsOnceAfterThreeVisitsAndFourHundredSeconds() {
        for (int k = 0; k < 3; k++) visit();
        visit();
        // By the fourth visit no prompt has appeared, because 400 seconds have not yet passed.
        assertNull("not before 400 s", Ui.dialog());
        // the first visit was 401 s ago
        Ui.prefs().edit().putInt("rate_time", Ui.prefs().getInt("rate_time", 0) - 401).commit();
        Activity choose = visit();
        assertEquals("Поддержать разработчика", ((TextView) Ui.dialog().findViewById(R.id.alertTitle)).getText().toString());
        Ui.clickOk();
        assertEquals("market://details?id=pdd.app.y2016", Ui.next(choose).getDataString());
        AlertDialog shown = Ui.dialog();
        visit();
        // The latest dialog is still the one confirmed earlier, so the prompt does not appear
        // again.
        assertSame(shown, Ui.dialog());
    }

    @Test
    public void fullVersionOpensThePaidAppInTheStoreOrOnTheWeb() {
        // Night mode is switched on so the dark colours are exercised as well.
        Ui.prefs().edit().putBoolean("night_mode", true).commit();
        Activity choose = visit();
        View full = choose.findViewById(R.id.txt_full);
        assertEquals(View.VISIBLE, full.getVisibility());
        Ui.tap(full);
        assertEquals("market://details?id=bilety.pdd.paid", Ui.next(choose).getDataString());

        // no store app: the web page
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String web = "http://play.google.com/store/apps/details?id=bilety.pdd.paid";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(choose.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        Ui.tap(full);
        assertEquals(web, Ui.next(choose).getDataString());
    }

    @Test
    public void screensWithAdsRunAndNoAdShows() throws Exception {
        Ui.prefs().edit().putBoolean("night_mode", true).commit();
        Ui.db();
        ActivityController<act_paperlist> list = Robolectric.buildActivity(act_paperlist.class).setup();
        assertEquals(View.GONE, list.get().findViewById(R.id.adView).getVisibility());
        list.pause().stop().destroy();
        Activity choose = visit();
        // Back only finishes the screen; no other activity is started.
        choose.onBackPressed();
        assertTrue(choose.isFinishing());
        assertNull(Ui.next(choose));
    }
}
