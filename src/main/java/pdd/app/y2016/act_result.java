/*
 * Shows the outcome of a finished ticket, theme or exam run. onCreate reads the answered questions
 * from the launching intent and counts correct, unanswered and wrong replies. From these it
 * derives a miss score, no_decision, which sets the pass or fail caption, the star rating and,
 * later in onClick, the text handed to a share chooser. onTouch handles the three bottom buttons:
 * it colours them while pressed and, on release, goes to the menu, the review screen or the ticket
 * or theme list. An interstitial ad is loaded at the end of onCreate and shown on back and on each
 * button release once it has loaded.
 */
package pdd.app.y2016;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class act_result extends Activity implements View.OnTouchListener, View.OnClickListener {

    /**
     * These colours are looked up in every onCreate. Being static, they are shared by all
     * instances and hold the values from the most recently created one.
     */
    private static int RIGHT, WRONG, BLUE, ORANGE;

    private String theme = "";
    /**
     * Miss score: in exam mode a weighted count of missed questions, otherwise the plain count of
     * misses. Below 3 means passed, and onClick reads it again to choose the share text.
     */
    private int no_decision;
    private boolean exam;
    /**
     * Empty until an intent with extras supplies the list, which is later passed to the review
     * screen.
     */
    private ArrayList<Question> questions = new ArrayList<>();
    private byte paper_number = 0;
    /**
     * Checked for null before each show and shown only after isLoaded reports a finished load.
     */
    private InterstitialAd interstitial;

    /**
     * Shows a loaded interstitial and then leaves the screen as usual; if no ad has loaded yet,
     * back works without one.
     */
    public void onBackPressed() {
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_result);

        RIGHT = Style.getColor(act_result.this, "RIGHT");
        WRONG = Style.getColor(act_result.this, "WRONG");
        BLUE = Style.getColor(act_result.this, "BLUE");
        ORANGE = Style.getColor(act_result.this, "ORANGE");

        // section holds the section of the last missed question in exam mode and starts at -1
        // before any miss is seen.
        int correct = 0, wrong = 0, no_answer = 0, section = -1;
        no_decision = 0;

        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The cast expects the extra to hold an ArrayList of Question.
            questions = (ArrayList<Question>) bundle.getSerializable("questions");
            if (bundle.containsKey("paper_number")) {
                paper_number = bundle.getByte("paper_number");
            } else {
                // Without a paper_number extra the number comes from the first question, so the
                // list must then be non-empty.
                paper_number = questions.get(0).getPaperNumber();
            }
            if (bundle.containsKey("exam")) {
                exam = bundle.getBoolean("exam");
            }
            if (bundle.containsKey("theme")) {
                theme = bundle.getString("theme");
            }
            // verification
            for (Question q : questions) {
                // A user answer of 11 is counted as unanswered; every other mismatch ends up in
                // wrong, computed after the loop.
                if (q.getRight() == q.getUserAnsw()) {
                    correct++;
                } else if (q.getUserAnsw() == 11) {
                    no_answer++;
                }
                // Exam weighting: each miss, wrong or unanswered, adds 1, plus 1 more when the
                // previous miss was in the same section, since section changes only on misses.
                // Misses in sections 2, 2, 5 give 1, then 1+2=3, then 4, so the exam fails; two
                // misses in different sections give 2 and still pass.
                if (exam && q.getRight() != q.getUserAnsw()) {
                    if (section == q.getSection()) {
                        no_decision++;
                    }
                    no_decision++;
                    section = q.getSection();
                }
            }
            // Everything neither correct nor unanswered counts as wrong, e.g. 20 questions with 17
            // correct and 1 unanswered give 2 wrong.
            wrong = questions.size() - (correct + no_answer);
        }

        // Outside exams the score is simply all misses, so a ticket or theme passes with at most 2
        // misses. With no extras every count stays 0 and the screen reports a pass.
        if (!exam) {
            no_decision = no_answer + wrong;
        }

        final TextView txt_correct = (TextView) findViewById(R.id.txt_acorrect);
        txt_correct.setTextSize(TypedValue.COMPLEX_UNIT_PX, Style.getTextSize(act_result.this, R.dimen.txt_35sp));
        txt_correct.setText(String.valueOf(correct));

        final TextView txt_wrog = (TextView) findViewById(R.id.txt_awrong);
        txt_wrog.setTextSize(TypedValue.COMPLEX_UNIT_PX, Style.getTextSize(act_result.this, R.dimen.txt_35sp));
        txt_wrog.setText(String.valueOf(wrong));

        // Only exams show the unanswered count; in other modes it is not displayed, though it
        // still enters no_decision.
        if (exam) {
            final LinearLayout row_no_answer = (LinearLayout) findViewById(R.id.row_no_answer);
            row_no_answer.setVisibility(View.VISIBLE);
            final TextView txt_no_answer = (TextView) findViewById(R.id.txt_no_answer);
            txt_no_answer.setTextSize(TypedValue.COMPLEX_UNIT_PX, Style.getTextSize(act_result.this, R.dimen.txt_35sp));
            txt_no_answer.setText(String.valueOf(no_answer));
        }

        final TextView txt_result = (TextView) findViewById(R.id.txt_result);
        txt_result.setTextSize(TypedValue.COMPLEX_UNIT_PX, Style.getTextSize(act_result.this, R.dimen.txt_16sp));
        // The result caption also serves as the share button handled in onClick.
        txt_result.setOnClickListener(this);

        // Pass threshold shared with onClick: fewer than 3 points on the miss score.
        if (no_decision < 3) {
            if (exam) {
                txt_result.setText("ЭКЗАМЕН СДАН");
                RateApp rate = new RateApp();
                rate.exam_pass(act_result.this);
                // After an exam pass the weighted score is replaced by the plain miss count for
                // the stars below. The weighted score is never smaller than the plain count, so
                // the value stays under 3 and onClick still picks the pass text.
                no_decision = no_answer + wrong;
            } else {
                if (!theme.equals("")) {
                    // theme must hold two parts joined by a hyphen, e.g. "3-2" gives theme 3, part
                    // 2.
                    String[] arr = theme.split("-");
                    txt_result.setText("ТЕМА "+arr[0]+" ЧАСТЬ "+arr[1]+" ПРОЙДЕНА");
                } else {
                    txt_result.setText("БИЛЕТ ПРОЙДЕН");
                }
                // The toast invites the user to tap the result to share it and appears only for
                // passed tickets and themes.
                Toast.makeText(act_result.this, "Вы можете поделиться достижением с друзьями, кликнув по результату", Toast.LENGTH_LONG).show();
            }
            txt_result.setBackgroundColor(RIGHT);
            // stars
            final ImageView star_1 = (ImageView) findViewById(R.id.star_1);
            final ImageView star_2 = (ImageView) findViewById(R.id.star_2);
            final ImageView star_3 = (ImageView) findViewById(R.id.star_3);
            // default
            star_1.setImageDrawable(ContextCompat.getDrawable(act_result.this, R.drawable.full));
            // Stars: one for any pass, a second for fewer than 2 misses, a third for none; e.g. 1
            // miss gives two full stars. Stars not set here keep the image from the layout.
            if (no_decision < 2) {
                star_2.setImageDrawable(ContextCompat.getDrawable(act_result.this, R.drawable.full));
            }
            if (no_decision < 1) {
                star_3.setImageDrawable(ContextCompat.getDrawable(act_result.this, R.drawable.full));
            }
        } else {
            // not passed
            if (!exam) {
                if (theme.equals("")) {
                    txt_result.setText("БИЛЕТ НЕ ПРОЙДЕН");
                } else {
                    txt_result.setText("ТЕМА НЕ ПРОЙДЕНА");
                }
            } else {
                txt_result.setText("ЭКЗАМЕН НЕ СДАН");
            }
            // A failed run gets no full stars.
            txt_result.setBackgroundColor(WRONG);
        }
        final TextView txt_menu = (TextView) findViewById(R.id.txt_menu);
        // The navigation buttons use onTouch to show a pressed colour; since onTouch consumes
        // every event, no click listener fires on them.
        txt_menu.setOnTouchListener(this);

        final TextView txt_answer = (TextView) findViewById(R.id.txt_answer);
        txt_answer.setOnTouchListener(this);

        TextView txt_paperlist = (TextView) findViewById(R.id.txt_paperlist);
        // Theme runs lead back to the theme list, and ticket and exam runs to the ticket list;
        // onTouch picks its target with the same check.
        if (!theme.equals("")) {
            txt_paperlist.setText("Список тем");
        } else {
            txt_paperlist.setText("Список билетов");
        }
        txt_paperlist.setOnTouchListener(this);

        final TextView ttl_result = (TextView) findViewById(R.id.ttl_result);
        ttl_result.setTextSize(TypedValue.COMPLEX_UNIT_PX, Style.getTextSize(act_result.this, R.dimen.txt_14sp));

        final TextView ttl_no_answer = (TextView) findViewById(R.id.ttl_no_answer);
        ttl_no_answer.setTextSize(TypedValue.COMPLEX_UNIT_PX, Style.getTextSize(act_result.this, R.dimen.txt_20sp));

        final TextView ttl_right = (TextView) findViewById(R.id.ttl_right);
        ttl_right.setTextSize(TypedValue.COMPLEX_UNIT_PX, Style.getTextSize(act_result.this, R.dimen.txt_20sp));

        final TextView ttl_wrong = (TextView) findViewById(R.id.ttl_wrong);
        ttl_wrong.setTextSize(TypedValue.COMPLEX_UNIT_PX, Style.getTextSize(act_result.this, R.dimen.txt_20sp));

        final SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(act_result.this);
        // Night mode recolours only the background and the four titles; counters and caption keep
        // their colours.
        if (sPref.getBoolean("night_mode", false)) {
            final int BG_COLOR = Style.getColor(act_result.this, "BG_COLOR");
            final int TEXT_WHITE = Style.getColor(act_result.this, "TEXT_WHITE");

            // background
            RelativeLayout rl = (RelativeLayout) findViewById(R.id.act_result_lay);
            rl.setBackgroundColor(BG_COLOR);
            ttl_result.setTextColor(TEXT_WHITE);
            ttl_no_answer.setTextColor(TEXT_WHITE);
            ttl_right.setTextColor(TEXT_WHITE);
            ttl_wrong.setTextColor(TEXT_WHITE);
        }

        // The ad unit id comes from a string resource; the ad loads asynchronously and is shown
        // only once loaded, in onBackPressed or onTouch.
        if (!"free_ab".equals("paid_ab") && !"free_ab".equals("paid_cd")) {
            // interstitial banner
            interstitial = new InterstitialAd(act_result.this);
            interstitial.setAdUnitId(getString(R.string.banner_page));
            AdRequest adRequesti = new AdRequest.Builder().build();
            interstitial.loadAd(adRequesti);
        }
    }

    // <------------------ start onTouch ----------------->
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();

        // A pressed button turns orange and goes back to blue on release or cancel. The action
        // runs only on ACTION_UP, and returning true keeps the later events of the gesture coming
        // to this listener.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setBackgroundColor(ORANGE);
                break;
            case MotionEvent.ACTION_UP:
                v.setBackgroundColor(BLUE);

                // Every button release shows a loaded interstitial before navigating.
                if (interstitial != null && interstitial.isLoaded()) {
                    interstitial.show();
                }
                switch (id) {
                    case R.id.txt_menu:
                        Intent intent = new Intent(act_result.this, act_pdd.class);
                        // CLEAR_TOP returns to an existing main menu instance and removes the
                        // screens above it, this one included.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        break;
                    case R.id.txt_answer:
                        // Exams open the review screen with the same questions and the exam flag
                        // set; other runs just close this screen to return to the previous one.
                        if (exam) {
                            // transition to viewing
                            Intent intent1 = new Intent(act_result.this, act_paper.class);
                            intent1.putExtra("questions", questions);
                            intent1.putExtra("exam", true);
                            startActivity(intent1);
                        } else {
                            act_result.this.finish();
                        }
                        break;
                    case R.id.txt_paperlist:
                        Intent intent1;
                        if (!theme.equals("")) {
                            intent1 = new Intent(act_result.this, act_paperlist_theme.class);
                        } else {
                            intent1 = new Intent(act_result.this, act_paperlist.class);
                        }
                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent1);
                        // This screen is also closed explicitly after the list is started.
                        act_result.this.finish();
                        break;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                v.setBackgroundColor(BLUE);
                break;
        }
        return true;
    }
    // <------------------ end onTouch ----------------->

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_result:
                // Uses the same threshold as the caption, so the shared text matches what was
                // shown; for a passed exam no_decision here is already the plain miss count.
                if (no_decision < 3) {
                    if (exam) {
                        shareResult("Я сдал(а) экзамен");
                    } else {
                        if (theme.equals("")) {
                            shareResult("Я прошел(а) билет №"+paper_number);
                        } else {
                            final String[] arr = theme.split("-");
                            shareResult("Я прошел(а) тему "+arr[0]+" часть " + arr[1]);
                        }
                    }
                } else {
                    if (exam) {
                        shareResult("Я провалил(а) экзамен");
                    } else {
                        if (theme.equals("")) {
                            shareResult("Я не сдал(а) билет №"+paper_number);
                        } else {
                            final String[] arr = theme.split("-");
                            shareResult("Я не сдал(а) тему "+arr[0]+" часть " + arr[1]);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Sends plain text through ACTION_SEND, appending a store page address built from the
     * application's package name; NEW_TASK lets the receiving app start in its own task.
     */
    private void shareResult(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text+" в приложении https://play.google.com/store/apps/details?id="+getApplication().getPackageName());
        startActivity(intent);
    }

}
