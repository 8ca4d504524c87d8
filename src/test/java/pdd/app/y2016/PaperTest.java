/*
 * Drives a practice ticket end to end through the real screens. openTicket walks from the launch
 * screen through the ticket chooser and list to act_paper, each step following the intent the
 * previous screen started, so the screens open in the app's own order. Each test then taps
 * answers, hints and pictures and checks colours, stored statistics, the pager position and the
 * intents started. The second test sets the night_mode preference first, so the hint, handbook and
 * picture flow runs under the night style.
 */
package pdd.app.y2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** A ticket practised from the ticket list, its hints' links and pictures. */
@RunWith(RobolectricTestRunner.class)
public class PaperTest {

    /**
     * The list rows are found by an id equal to the ticket number; Ui.db() comes first so each
     * test starts from a freshly opened database singleton.
     */
    private static act_paper openTicket(int number) throws Exception {
        Ui.db();
        Activity menu = Ui.launch();
        Ui.tap(menu.findViewById(R.id.txt_paperlist));
        Activity choose = Ui.follow(menu);
        Ui.tap(choose.findViewById(R.id.txt_list));
        Activity list = Ui.follow(choose);
        list.findViewById(number).performClick();
        return (act_paper) Ui.follow(list);
    }

    @Test
    public void ticketMarksRightAndWrongStoresThemAndEndsInTheResult() throws Exception {
        act_paper paper = openTicket(4);
        assertEquals("Билет 4", ((TextView) paper.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(20, Ui.tabCount(paper));
        DB db = DB.getInstance(paper);

        Question first = paper.getQuestion(0);
        assertEquals(4, first.getPaperNumber());
        frg_base page = Ui.answer(paper, first.getRight());
        assertEquals(Style.getColor(paper, "RIGHT"), Ui.color(page.view.findViewById(first.getRight())));
        // Row 3 of the answer statistics holds this run's counts, right answers at index 0 and
        // wrong ones at index 1, as this check and the one after the wrong answer show.
        assertEquals(1, db.get_answers_stat()[3][0]);
        assertEquals(Style.getColor(paper, "statusCorrectColor"), Ui.tabColor(paper, 0));
        // A right answer moves the pager on by itself after a delay; 300 ms of looper time lets
        // that happen.
        Ui.idle(300);
        assertEquals(1, Ui.current(paper));

        Question second = paper.getQuestion(1);
        // wrongAnswer picks the row after the right one and wraps, so it differs from the right
        // one: with three answers and right answer 3, 3 % 3 + 1 gives 1.
        page = Ui.answer(paper, Ui.wrongAnswer(second));
        assertEquals(Style.getColor(paper, "WRONG"), Ui.color(page.view.findViewById(Ui.wrongAnswer(second))));
        assertEquals(Style.getColor(paper, "RIGHT"), Ui.color(page.view.findViewById(second.getRight())));
        assertEquals(View.VISIBLE, page.view.findViewById(R.id.txt_webView).getVisibility());
        assertEquals(1, db.get_answers_stat()[3][1]);
        assertEquals(Style.getColor(paper, "statusWrongColor"), Ui.tabColor(paper, 1));
        Ui.idle(300);
        assertEquals("a wrong answer waits for Next", 1, Ui.current(paper));
        Ui.tap(page.txt_next);
        assertEquals(2, Ui.current(paper));

        // Tabs are the children of the first child of R.id.tabs; clicking one jumps the pager
        // straight to that page.
        Ui.tab(paper, 7).performClick();
        assertEquals(7, Ui.current(paper));

        // Leaving a ticket in progress asks first, and the negative button keeps the screen open.
        paper.onBackPressed();
        assertTrue(Ui.dialog().isShowing());
        Ui.dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(paper.isFinishing());

        // i runs from 7 to 26, so i % 20 visits 7..19 then 0..6, every page once; pages 0 and 1
        // are already answered and skipped, leaving 18 more right answers for a total of 19 right
        // and 1 wrong.
        for (int i = 7; i < 27; i++) {
            Question q = paper.getQuestion(i % 20);
            if (q.getStatus() == Question.Status.DEFAULT) {
                Ui.answer(paper, q.getRight());
                Ui.idle(300);
            }
        }
        // Answering the last open question starts act_result, whose counts must match the run.
        Intent result = Ui.next(paper);
        assertEquals(act_result.class.getName(), result.getComponent().getClassName());
        Activity verdict = Ui.start(paper, result);
        assertEquals("19", ((TextView) verdict.findViewById(R.id.txt_acorrect)).getText().toString());
        assertEquals("1", ((TextView) verdict.findViewById(R.id.txt_awrong)).getText().toString());
        assertEquals("БИЛЕТ ПРОЙДЕН", ((TextView) verdict.findViewById(R.id.txt_result)).getText().toString());
    }

    @Test
    public void hintLinkOpensTheHandbookAtItsAnchorAndPictureOpensFullScreen() throws Exception {
        Ui.prefs().edit().putBoolean("night_mode", true).commit();
        act_paper paper = openTicket(1);
        frg_base page = Ui.page(paper);
        // Tapping the hint shows the comment view, whose text carries the links as URLSpans.
        Ui.tap(page.txt_hint);
        TextView comment = (TextView) page.view.findViewById(R.id.txt_webView);
        assertEquals(View.VISIBLE, comment.getVisibility());
        Spanned text = (Spanned) comment.getText();
        // Clicking the first link starts an intent with the activity-run scheme, naming the target
        // screen, the page and the anchor.
        text.getSpans(0, text.length(), URLSpan.class)[0].onClick(comment);
        Intent link = Ui.next(paper);
        assertEquals("activity-run://WebViewHost?url=menu.html&hash=t1", link.getDataString());
        Activity handbook = Ui.start(paper, link);
        assertTrue(handbook instanceof act_webview);
        assertEquals("file:///android_asset/menu.html#t1",
                shadowOf((android.webkit.WebView) handbook.findViewById(R.id.webView)).getLastLoadedUrl());

        View picture = page.view.findViewById(R.id.img_question);
        assertEquals(View.VISIBLE, picture.getVisibility());
        picture.performClick();
        Intent full = Ui.next(paper);
        assertEquals("pdd/1_1.jpg", full.getStringExtra("file"));
        Activity image = Ui.start(paper, full);
        Ui.tap(image.findViewById(R.id.btn_error));
        // The error report asks for confirmation; clickOk also idles the looper so the listener's
        // intent is started before it is read.
        Ui.clickOk();
        // The started intent is a chooser, and the mail intent it wraps has the picture's name in
        // its subject.
        Intent mail = Ui.next(image).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("(1_1)"));

        // a question without its picture shows none
        paper.<ViewPager>findViewById(R.id.vpPager).setCurrentItem(1, false);
        // The page changes without smooth scrolling, and the idle lets the new page's fragment be
        // created before Ui.page looks it up.
        Ui.idle(0);
        assertEquals(View.GONE, Ui.page(paper).view.findViewById(R.id.img_question).getVisibility());
    }
}
