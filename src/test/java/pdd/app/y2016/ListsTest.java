/*
 * Robolectric tests of the ticket list and the theme list. Each list is opened from act_choose.
 * The tests check the counts each list shows from stored answers, and check that answering on a
 * ticket page updates the list after a pause and resume.
 */
package pdd.app.y2016;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The ticket and theme lists with their progress. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /** Opens the list that the given button of act_choose starts. */
    private static <T extends Activity> ActivityController<T> openList(int button, Class<T> list) throws Exception {
        // Taps the button on a new act_choose, checks which list the intent targets, and builds
        // that list from the intent.
        Activity choose = Robolectric.buildActivity(act_choose.class).setup().get();
        Ui.tap(choose.findViewById(button));
        Intent intent = Ui.next(choose);
        assertEquals(list.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(list, intent).setup();
    }

    @Test
    public void ticketListShowsEachTicketsCountsAndRefreshesThePractisedOne() throws Exception {
        DB db = Ui.db();
        // Ticket 3 gets two right answers and one wrong, hence "2 1" below.
        db.insert_answer(1, 3, 1);
        db.insert_answer(0, 3, 2);
        db.insert_answer(1, 3, 3);
        ActivityController<act_paperlist> controller = openList(R.id.txt_list, act_paperlist.class);
        act_paperlist list = controller.get();
        for (int p = 1; p <= 40; p++) {
            String counts = p == 3 ? "2 1" : "0 0";
            // Each ticket's indicator has the ticket number as its view id.
            assertEquals(p + "\n" + counts, ((TextView) list.findViewById(p)).getText().toString());
        }
        list.findViewById(12).performClick();
        act_paper paper = (act_paper) Ui.follow(list);
        Ui.answer(paper, paper.getQuestion(0).getRight());
        // The pause and resume make the list read the counts again; ticket 12 now shows one right
        // answer.
        controller.pause().resume();
        assertEquals("12\n1 0", ((TextView) list.findViewById(12)).getText().toString());
    }

    @Test
    public void themeListSplitsThemesInPartsOfTwentyAndRefreshesThePractisedPart() throws Exception {
        Ui.prefs().edit().putBoolean("night_mode", true).commit();
        DB db = Ui.db();
        Question q = db.select_theme("5", "1").get(0);
        // The first question of theme 5, part 1 is answered right, so the bar with id 51 below
        // shows progress 1.
        db.insert_answer(1, q.getPaperNumber(), q.getQuestionNumber());
        ActivityController<act_paperlist_theme> controller = openList(R.id.txt_theme, act_paperlist_theme.class);
        act_paperlist_theme list = controller.get();
        for (int theme = 1; theme <= 28; theme++) {
            // Bar ids are theme * 10 + part. Part 1 always has 20 questions; part 2 has 9 for
            // themes 1 to 16 and 8 for the rest.
            assertEquals(20, ((ThemeProgress) list.findViewById(theme * 10 + 1)).getMax());
            assertEquals(theme <= 16 ? 9 : 8, ((ThemeProgress) list.findViewById(theme * 10 + 2)).getMax());
        }
        assertEquals(1, ((ThemeProgress) list.findViewById(51)).getProgress());

        ThemeProgress part = (ThemeProgress) list.findViewById(282);
        // The tap goes to the row that holds the bar, and the row opens the part as "theme-part".
        Ui.tap((android.view.View) part.getParent());
        Intent intent = Ui.next(list);
        assertEquals("28-2", intent.getStringExtra("theme"));
        act_paper paper = (act_paper) Ui.start(list, intent);
        assertEquals("Тема 28, часть 2", ((TextView) paper.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(8, Ui.tabCount(paper));
        Ui.answer(paper, Ui.wrongAnswer(paper.getQuestion(0)));
        controller.pause().resume();
        assertEquals(0, part.getProgress());
        // After a wrong answer the green share stays 0 and only the total, as the secondary
        // progress, rises to 1.
        assertEquals(1, part.getSecondaryProgress());
    }
}
