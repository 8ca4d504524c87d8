/*
 * Tests of DB against the bundled assets: the exam draw, the loading of ticket questions, and the
 * right and wrong counts per ticket and per theme part.
 */
package pdd.app.y2016;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/** The question bank built from the assets, and the answer statistics the lists show. */
@RunWith(RobolectricTestRunner.class)
public class DbTest {

    @Test
    public void examDrawsFiveDistinctQuestionsOfEachSectionInOrder() throws Exception {
        ArrayList<Question> exam = Ui.db().select_exam();
        assertEquals(20, exam.size());
        HashSet<Integer> ids = new HashSet<>();
        for (int i = 0; i < 20; i++) {
            // Positions 0..4 hold section 1 and 5..9 hold section 2; for example, i = 12 gives 12
            // / 5 + 1 = 3.
            assertEquals(i / 5 + 1, exam.get(i).getSection());
            ids.add(exam.get(i).getId());
        }
        // Twenty distinct ids mean the draw has no repeats.
        assertEquals(20, ids.size());
    }

    @Test
    public void loadedQuestionsKeepTheirRowsAnswersWithRightPointingAtTheRightOne() throws Exception {
        ArrayList<Question> paper = Ui.db().select_paper((byte) 7);
        assertEquals(20, paper.size());
        for (Question q : paper) {
            assertEquals(7, q.getPaperNumber());
            ArrayList<String> sorted = new ArrayList<>(q.getAnswers());
            Collections.sort(sorted);
            assertEquals("Вариант 1", sorted.get(0));
            // Sorting the texts shows the answers run from the first variant to the last, whatever
            // order they are stored in.
            assertEquals("Вариант " + sorted.size(), sorted.get(sorted.size() - 1));
            // the row's hint names its right answer
            assertTrue(q.getComment().contains("«" + q.getAnswers().get(q.getRight() - 1) + "»"));
        }
    }

    @Test
    public void storedAnswersCountInTheirTicketAndInTheThemePartThatListsThem() throws Exception {
        DB db = Ui.db();
        Question q = db.select_theme("3", "2").get(4);
        // The first argument of insert_answer marks the answer: 0 counts as wrong and 1 as right,
        // as the {right, wrong} pairs below show.
        db.insert_answer(0, q.getPaperNumber(), q.getQuestionNumber());
        db.insert_answer(1, 2, 1);
        int[][][] themes = db.get_theme_answers_stat();
        // Stats are indexed [theme - 1][part - 1], so the fifth question of theme 3, part 2 counts
        // at [2][1].
        assertArrayEquals(new int[]{0, 1}, themes[2][1]);
        assertArrayEquals(new int[]{0, 0}, themes[2][0]);
        // answering again replaces the stored answer
        db.insert_answer(1, q.getPaperNumber(), q.getQuestionNumber());
        // The same question answered right now replaces the wrong answer, so the pair becomes {1,
        // 0}.
        assertArrayEquals(new int[]{1, 0}, db.get_theme_answers_stat()[2][1]);
        int[][] papers = db.get_answers_stat();
        // The ticket stats are indexed [paper - 1], with the right count at index 0.
        assertEquals(1, papers[1][0]);
        assertEquals(1, papers[q.getPaperNumber() - 1][0]);
        db.clear_history();
        assertArrayEquals(new int[]{0, 0}, db.get_answers_stat()[1]);
    }
}
