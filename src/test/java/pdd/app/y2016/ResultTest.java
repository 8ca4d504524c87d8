/*
 * Checks act_result as the ticket, theme and exam flows open it, building its intent directly
 * instead of playing the questions. The helper answers every question right, then overwrites
 * chosen indices with a wrong answer and adds the exam and theme extras. The tests read the
 * counts, verdict, filled stars and visible rows, and follow the intents the result's buttons
 * start, including the exam review in act_paper. The rating prompt must appear on a passed exam
 * and not again on a second one.
 */
package pdd.app.y2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The result screen and its exam-passed prompt. */
@RunWith(RobolectricTestRunner.class)
public class ResultTest {

    /** Opens act_result as the exam or a ticket does, with the given questions answered wrong and the rest right. */
    private static Activity result(ArrayList<Question> questions, boolean exam, String theme, int... wrong) {
        // Every question is answered right first, so only the listed indices end up wrong; the
        // exam flag is passed on to setUserAnsw as well.
        for (Question q : questions) q.setUserAnsw((byte) q.getRight(), exam);
        for (int i : wrong) questions.get(i).setUserAnsw((byte) Ui.wrongAnswer(questions.get(i)), exam);
        Intent intent = new Intent().putExtra("questions", questions).putExtra("exam", exam);
        // Only ticket and theme results carry the theme extra; the ticket test passes it empty.
        if (!exam) intent.putExtra("theme", theme);
        return Robolectric.buildActivity(act_result.class, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int stars(Activity a) {
        int full = 0;
        for (int id : new int[]{R.id.star_1, R.id.star_2, R.id.star_3}) {
            // A star counts as filled only when its drawable was created from R.drawable.full.
            if (shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.full) full++;
        }
        return full;
    }

    @Test
    public void ticketResultCountsSharesAndLeadsBackToTheList() throws Exception {
        DB db = Ui.db();
        // Ticket 5 with one wrong answer at index 3 gives 19 right, 1 wrong and two filled stars.
        Activity result = result(db.select_paper((byte) 5), false, "", 3);
        assertEquals("19", text(result, R.id.txt_acorrect));
        assertEquals("1", text(result, R.id.txt_awrong));
        assertEquals("БИЛЕТ ПРОЙДЕН", text(result, R.id.txt_result));
        assertEquals(2, stars(result));
        // The unanswered row is hidden for a ticket; the exam test below shows it visible.
        assertEquals(View.GONE, result.findViewById(R.id.row_no_answer).getVisibility());

        // Tapping the verdict starts a share intent whose text names the ticket number.
        result.findViewById(R.id.txt_result).performClick();
        assertTrue(Ui.next(result).getStringExtra(Intent.EXTRA_TEXT).startsWith("Я прошел(а) билет №5 в приложении"));
        Ui.tap(result.findViewById(R.id.txt_menu));
        Intent menu = Ui.next(result);
        assertEquals(act_pdd.class.getName(), menu.getComponent().getClassName());
        // The menu intent clears the stack above the main screen.
        assertTrue((menu.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        Ui.tap(result.findViewById(R.id.txt_paperlist));
        assertEquals(act_paperlist.class.getName(), Ui.next(result).getComponent().getClassName());
        // Going to the ticket list also finishes the result.
        assertTrue(result.isFinishing());

        // Theme 3-2 with wrong answers at indices 0, 1 and 2 fails, fills no stars, and its list
        // button is labelled for the theme list.
        Activity theme = result(db.select_theme("3", "2"), false, "3-2", 0, 1, 2);
        assertEquals("ТЕМА НЕ ПРОЙДЕНА", text(theme, R.id.txt_result));
        assertEquals(0, stars(theme));
        assertEquals("Список тем", text(theme, R.id.txt_paperlist));
        // On a theme result the answers button finishes the screen.
        Ui.tap(theme.findViewById(R.id.txt_answer));
        assertTrue(theme.isFinishing());
    }

    @Test
    public void examFailsOnTwoMistakesInOneSectionAndItsAnswersOpenForReview() throws Exception {
        Ui.prefs().edit().putBoolean("night_mode", true).commit();
        // Wrong answers at indices 0 and 1 fail the exam, while indices 0 and 5 in the next test
        // pass; a failed exam opens no rating dialog.
        Activity result = result(Ui.db().select_exam(), true, null, 0, 1);
        assertEquals("ЭКЗАМЕН НЕ СДАН", text(result, R.id.txt_result));
        assertEquals("2", text(result, R.id.txt_awrong));
        assertEquals("0", text(result, R.id.txt_no_answer));
        assertEquals(View.VISIBLE, result.findViewById(R.id.row_no_answer).getVisibility());
        assertNull(Ui.dialog());

        // The answers button reopens act_paper with exam set, and its tabs are coloured from the
        // stored answers.
        Ui.tap(result.findViewById(R.id.txt_answer));
        Intent intent = Ui.next(result);
        assertTrue(intent.getBooleanExtra("exam", false));
        act_paper review = (act_paper) Ui.start(result, intent);
        assertEquals("Ответы экзамена", text(review, R.id.txt_title));
        assertEquals(Style.getColor(review, "statusWrongColor"), Ui.tabColor(review, 0));
        assertEquals(Style.getColor(review, "statusCorrectColor"), Ui.tabColor(review, 2));
        frg_base page = Ui.page(review);
        assertEquals(View.VISIBLE, page.view.findViewById(R.id.txt_webView).getVisibility());
        // The review's first page shows its hint and hides the Next button.
        assertEquals(View.INVISIBLE, page.txt_next.getVisibility());
        review.onBackPressed();
        assertTrue("review leaves without asking", review.isFinishing());
    }

    @Test
    public void examPassesOnMistakesInTwoSectionsAndAsksForARatingOnce() throws Exception {
        DB db = Ui.db();
        Activity result = result(db.select_exam(), true, null, 0, 5);
        assertEquals("ЭКЗАМЕН СДАН", text(result, R.id.txt_result));
        // A pass with two mistakes fills one star.
        assertEquals(1, stars(result));
        AlertDialog prompt = Ui.dialog();
        assertEquals(result.getString(R.string.rate_exam_pass_text), ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        // A second passed exam, with no mistakes, opens no new dialog, so the latest dialog is
        // still the first prompt.
        result(db.select_exam(), true, null);
        assertSame(prompt, Ui.dialog());
    }
}
