/*
 * Robolectric tests of the timed exam. They open it from the menu, answer through the Ui helpers,
 * and advance the main looper to drive the clock and the automatic move to the next page. The
 * tests cover greying of answers, growth of the exam after a wrong answer, confirmation on back,
 * the verdict screen, timeout, and a recreated activity leaving no stale timer.
 */
package pdd.app.y2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;

/** The timed exam. */
@RunWith(RobolectricTestRunner.class)
public class ExamTest {

    /**
     * Opens the exam from the menu button, the way a user would.
     */
    private static act_exam openExam() throws Exception {
        Ui.db();
        Activity menu = Ui.launch();
        Ui.tap(menu.findViewById(R.id.txt_exam));
        return (act_exam) Ui.follow(menu);
    }

    /** The seconds that txt_time shows as left. */
    private static int time(Activity exam) {
        // Running the pending tasks first ensures the label has been updated.
        Ui.idle(0);
        String[] time = ((TextView) exam.findViewById(R.id.txt_time)).getText().toString().split(":");
        // Converts "mm:ss" to seconds: "19:59" gives 19 * 60 + 59 = 1199.
        return Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
    }

    @Test
    public void examGreysAnswersGrowsOnAWrongOneAndEndsWithTheVerdict() throws Exception {
        act_exam exam = openExam();
        // A tolerance of 1 second allows for a tick that lands during setup.
        assertEquals(20 * 60, time(exam), 1);
        assertEquals(20, Ui.tabCount(exam));
        for (int i = 0; i < 20; i++) assertEquals(i / 5 + 1, exam.getQuestion(i).getSection());

        int hidden = Style.getColor(exam, "HIDDEN");
        frg_base page = Ui.answer(exam, exam.getQuestion(0).getRight());
        // During the exam a chosen answer, right or wrong, is only greyed; neither the row nor the
        // tab shows whether it was correct.
        assertEquals(hidden, Ui.color(page.view.findViewById(exam.getQuestion(0).getRight())));
        assertEquals(Style.getColor(exam, "statusHiddenColor"), Ui.tabColor(exam, 0));
        // After 200 ms the pager has moved on by itself.
        Ui.idle(200);
        assertEquals(1, Ui.current(exam));

        // a wrong answer is greyed the same way, and adds 5 questions of its section and 5 minutes
        Question second = exam.getQuestion(1);
        page = Ui.answer(exam, Ui.wrongAnswer(second));
        assertEquals(hidden, Ui.color(page.view.findViewById(Ui.wrongAnswer(second))));
        // One wrong answer takes the exam from 20 to 25 questions and from 20 to 25 minutes, and
        // the 5 added questions come from the same section.
        assertEquals(25, Ui.tabCount(exam));
        assertEquals(25 * 60, time(exam), 1);
        HashSet<Integer> ids = new HashSet<>();
        for (int i = 0; i < 25; i++) ids.add(exam.getQuestion(i).getId());
        assertEquals(25, ids.size());
        for (int i = 20; i < 25; i++) assertEquals(second.getSection(), exam.getQuestion(i).getSection());

        // Back only opens a confirmation dialog and leaves the exam running.
        exam.onBackPressed();
        assertTrue(Ui.dialog().isShowing());
        assertFalse(exam.isFinishing());
        Ui.dialog().dismiss();

        Ui.idle(200);
        for (int i = 2; i < 25; i++) {
            assertEquals(i, Ui.current(exam));
            Ui.answer(exam, exam.getQuestion(i).getRight());
            Ui.idle(200);
        }
        // Answering the last question ends the exam and starts act_result with the exam flag set.
        // With one mistake the exam still counts as passed.
        assertTrue(exam.isFinishing());
        Intent result = Ui.next(exam);
        assertEquals(act_result.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getBooleanExtra("exam", false));
        Activity verdict = Ui.start(exam, result);
        assertEquals("ЭКЗАМЕН СДАН", ((TextView) verdict.findViewById(R.id.txt_result)).getText().toString());
    }

    @Test
    public void wrongAnswersAddTimeAndQuestionsOnlyTwiceAndOnlyForANewSection() throws Exception {
        Ui.prefs().edit().putBoolean("night_mode", true).commit();
        act_exam exam = openExam();
        // Wrong answers at positions 0 and 1 are both in section 1, so only the first adds
        // questions. Position 5 in section 2 adds 5 more. Position 10 in section 3 adds none,
        // because only two additions are allowed.
        int[] wrong = {0, 1, 5, 10};
        int[] count = {25, 25, 30, 30};
        for (int k = 0; k < wrong.length; k++) {
            ((ViewPager) exam.findViewById(R.id.vpPager)).setCurrentItem(wrong[k], false);
            Ui.answer(exam, Ui.wrongAnswer(exam.getQuestion(wrong[k])));
            assertEquals(count[k], Ui.tabCount(exam));
        }
        assertEquals(30 * 60, time(exam), 1);
    }

    @Test
    public void aRecreatedExamKeepsOnlyItsOwnTimer() throws Exception {
        Ui.db();
        Activity menu = Ui.launch();
        Ui.tap(menu.findViewById(R.id.txt_exam));
        ActivityController<act_exam> controller = Robolectric.buildActivity(act_exam.class, Ui.next(menu)).setup();
        // Recreation replaces the first instance. The new instance's wrong answer adds 5 minutes,
        // so after 21 minutes only the old timer could fire, and nothing must start.
        act_exam exam = controller.recreate().get();
        Ui.answer(exam, Ui.wrongAnswer(exam.getQuestion(0)));
        Ui.idle(20 * 60 * 1000 + 1000);
        assertNull(Ui.next(exam));
    }

    @Test
    public void timeOutWithManyUnansweredEndsTheExam() throws Exception {
        act_exam exam = openExam();
        // One second past the 20 minutes lets the time run out.
        Ui.idle(20 * 60 * 1000 + 1000);
        Intent result = Ui.next(exam);
        assertEquals(act_result.class.getName(), result.getComponent().getClassName());
        Activity verdict = Ui.start(exam, result);
        assertEquals("ЭКЗАМЕН НЕ СДАН", ((TextView) verdict.findViewById(R.id.txt_result)).getText().toString());
        // None of the 20 questions was answered.
        assertEquals("20", ((TextView) verdict.findViewById(R.id.txt_no_answer)).getText().toString());
    }
}
