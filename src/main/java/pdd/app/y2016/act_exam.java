/*
 * Runs a timed exam: the question list comes from DB or from saved state and is shown one page per
 * question in a ViewPager with a tab strip, while a CountDownTimer counts down the remaining time.
 * setUserAnsw receives each answered question, and a wrong answer can go to addFiveQuest, which
 * appends five questions and adds five minutes. toNext moves to the next unanswered question and
 * ends the exam when none is left. stopExam either extends the exam or hands the list to
 * act_result. The question list, tab strip and mistake marker are static, so onCreate must set
 * them before anything reads them.
 */
package pdd.app.y2016;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class act_exam extends FragmentActivity {

    /**
     * Static, so it outlives one activity instance; onCreate replaces it from saved state or DB
     * each time, and addFiveQuest appends to it in place.
     */
    private static ArrayList<Question> questions = new ArrayList<Question>();

    private static final String QUESTIONS = "questions";

    private FragmentPagerAdapter adapterViewPager;

    private static PagerSlidingTabStrip tabs;
    private DB db;

    /**
     * Remaining exam time in milliseconds. onTick keeps it current, so saved state and the
     * five-minute extension both start from what is actually left.
     */
    private long time;
    /**
     * Saved and restored along with the questions, so a recreated screen keeps the same extension
     * limit.
     */
    private static int mistakes;
    private CountDownTimer timer;
    private TextView txt_time;
    /**
     * Stays null in the paid_ab and paid_cd flavors, which is why every use checks it first.
     */
    private InterstitialAd interstitial;

    private ViewPager vpPager;

    @Override
    public void onBackPressed() {

        // Back asks for confirmation. Only the positive button cancels the timer and leaves; the
        // negative button just closes the dialog and the exam keeps running.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_exit)
                .setPositiveButton(R.string.dialog_exam_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelled before finishing so that onFinish cannot call stopExam on a
                        // closing screen.
                        timer.cancel();
                        if (interstitial != null) {
                            if (interstitial.isLoaded()) {
                                interstitial.show();
                            }
                        }
                        finish();
                    }
                })
                .setNegativeButton(R.string.dialog_exam_cancel, null)
                .setMessage(R.string.dialog_exam_exit);

        AlertDialog alert = builder.create();
        alert.show();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(QUESTIONS, questions);
        outState.putLong("time", time);
        outState.putInt("mistakes", mistakes);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Answered questions are shown as HIDDEN with section 0 rather than with their real
        // status, so the tabs never reveal during the exam whether an answer was right.
        for (int i = 0; i < questions.size(); i++) {
            if (questions.get(i).getStatus() != Question.Status.DEFAULT) {
                tabs.setStatus(i, Question.Status.HIDDEN, 0);
            }
        }
    }


    // A recreated screen starts its own timer, so this one must not reach stopExam.
    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    private void setNewTimer() {

        // Any running timer is cancelled first; otherwise two timers would both write txt_time and
        // both call stopExam.
        if (timer != null) {
            timer.cancel();
        }

        timer = new CountDownTimer(time, 1000) {
            public void onTick(long millisUntilFinished) {
                time = millisUntilFinished;

                // Converts to m:ss. For example, 1200000 ms is 1200 s, which is 20 min 0 s and
                // shows as 20:00; 65000 ms shows as 1:05.
                int sec_left = (int) (millisUntilFinished / 1000);
                int min_left = sec_left / 60;
                sec_left = sec_left % 60;

                String s = String.format("%d:%02d", min_left, sec_left);
                txt_time.setText(s);
            }

            public void onFinish() {
                // Running out of time does not always end the exam, since stopExam(true) may
                // extend it instead.
                stopExam(true);
            }
        };

        timer.start();
    }

    @SuppressWarnings("unused")
    private void auto_answer() {
        int tt = 0;
        for (Question q : questions) {
            tt++;
            if (tt != 1 && tt != 7)
                q.setUserAnsw((byte) q.getRight(), true);
        }

        for (int i = 0; i < questions.size(); i++) {
            tabs.setStatus(i, questions.get(i).getStatus(), questions.get(i).getSection());
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        db = DB.getInstance(this);

        // The fields are filled before super.onCreate so that the list is already in place when
        // the framework restores the pager's fragments.
        if (savedInstanceState != null) {
            // Заполняем из savedInstanceState

            //noinspection unchecked
            questions = (ArrayList<Question>) savedInstanceState.getSerializable(QUESTIONS);
            time = savedInstanceState.getLong("time");
            mistakes = savedInstanceState.getInt("mistakes");
        } else {
            questions = db.select_exam();
            // A fresh exam starts with 1200000 ms, which is 20 minutes, and with no mistakes
            // recorded.
            time = 1200000;
            mistakes = 0;
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_exam);

        vpPager = (ViewPager) findViewById(R.id.vpPager);
        adapterViewPager = new PaperAdapter(getSupportFragmentManager(), questions.size());
        vpPager.setAdapter(adapterViewPager);

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setViewPager(vpPager, questions);

        TextView txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, Style.getTextSize(this, R.dimen.txt_14sp));
        
        txt_time = (TextView) findViewById(R.id.txt_time);
        txt_time.setTextSize(TypedValue.COMPLEX_UNIT_PX, Style.getTextSize(this, R.dimen.txt_14sp));

        // Started only after txt_time has been found, because onTick writes to it on every tick.
        setNewTimer();

        //Чтение настроек
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean night_mode = sPref.getBoolean("night_mode", false);

        if (night_mode) {
            int BG_COLOR = Style.getColor(this, "BG_COLOR");
            int TEXT_WHITE = Style.getColor(this, "TEXT_WHITE");

            LinearLayout lay_title = (LinearLayout) findViewById(R.id.lay_title);
            lay_title.setBackgroundColor(BG_COLOR);
            txt_time.setTextColor(TEXT_WHITE);
            txt_title.setTextColor(TEXT_WHITE);

            tabs.setBackgroundColor(BG_COLOR);

            RelativeLayout rl = (RelativeLayout) findViewById(R.id.act_exam_lay);
            //noinspection deprecation
            rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.paper_gradient_night));
        }

        if (!BuildConfig.FLAVOR.equals("paid_ab") && !BuildConfig.FLAVOR.equals("paid_cd")) {
            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId(getString(R.string.banner_page));
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
        }

    }

    /**
     * A wrong answer is passed on to addFiveQuest by its section; a right answer changes nothing
     * here.
     */
    public void setUserAnsw(Question question) {
        if (question.getRight() != question.getUserAnsw()) {
            int section = question.getSection();
            addFiveQuest(section, false);
        }
    }

    // mistakes holds the section of the first mistake; 5 means no more questions can be added
    private void addFiveQuest(int section, boolean add) {
        // add=true performs the extension: 300000 ms more, a restarted timer, and five questions
        // appended by DB for the zero-based section. Then the adapter count and the tabs are
        // refreshed so the new pages appear. setCount must come before notifyDataSetChanged
        // because getCount reads the stored value.
        if (add) {
            time += 300000;
            setNewTimer();

            db.select_exam_five(questions, (section - 1));
            ((PaperAdapter) adapterViewPager).setCount(questions.size());
            adapterViewPager.notifyDataSetChanged();
            tabs.notifyDataSetChanged();

            for (int i = 0; i < questions.size(); i++) {
                tabs.setStatus(i, questions.get(i).getStatus(), questions.get(i).getSection());
            }

        } else if (mistakes < 5) {
            if (mistakes == 0) {
                mistakes = section;
                addFiveQuest(section, true);
            } else {
                if (mistakes != section) {
                    mistakes = 5;
                    addFiveQuest(section, true);
                }
            }
        }
    }

    public Question getQuestion(int position) {
        return questions.get(position);
    }

    public void setTabsStatus(int position) {
        // Tabs of answered questions are hidden during the exam rather than colored.
        tabs.setStatus(position, Question.Status.HIDDEN, 0);
    }


    /**
     * Keeps its own page count instead of reading the list, so after questions are appended the
     * count has to be updated through setCount.
     */
    public class PaperAdapter extends FragmentPagerAdapter {
        private int NUM_ITEMS = 0;

        public PaperAdapter(FragmentManager fragmentManager, int num_items) {
            super(fragmentManager);
            NUM_ITEMS = num_items;
        }

        public void setCount(int num_items) {
            NUM_ITEMS = num_items;
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets only its index; the question itself stays in the activity's list,
            // reachable through getQuestion.
            return frg_exam.newInstance((byte) position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are one-based, so page 0 is labelled 1.
            return "" + (position + 1);
        }

    }

    /**
     * Returns the first index in [start, end) whose question still has DEFAULT status, or -1 if
     * there is none or the range is empty.
     */
    private int findNext(int start, int end) {
        int next_q = -1;
        for (int i = start; i < end; i++) {
            if (questions.get(i).getStatus() == Question.Status.DEFAULT) {
                next_q = i;
                break;
            }
        }
        return next_q;
    }

    public void toNext() {
        // Searches after the current page first, then wraps to the pages before it. With 20 pages,
        // on page 17 with only page 3 unanswered, the search over 18..19 fails and the search over
        // 0..16 finds 3.
        int next_q = findNext((vpPager.getCurrentItem() + 1), adapterViewPager.getCount());

        if (next_q == -1) {
            next_q = findNext(0, vpPager.getCurrentItem());
        }

        if (next_q != -1) {
            vpPager.setCurrentItem(next_q, false);
        } else {
            // No unanswered question is left. The timer is stopped so it cannot call stopExam
            // again, and stopExam(false) always opens the result screen.
            timer.cancel();
            stopExam(false);
            if (interstitial != null) {
                if (interstitial.isLoaded()) {
                    // The interstitial is shown only when more than two questions have a user
                    // answer that differs from the right one.
                    int no_decision = 0;
                    for (Question q : questions) {
                        if (q.getRight() != q.getUserAnsw()) {
                            no_decision++;
                        }
                    }

                    if (no_decision > 2) {
                        interstitial.show();
                    }
                }
            }
        }
    }

    public void stopExam(boolean timeover) {
        // Scores mistakes: each wrong question counts 1, plus 1 more when its section equals that
        // of the previous wrong one. Wrong answers in sections 1 and 3 give 2; two in section 2
        // give 3.
        int section = -1;
        int wrong = 0;
        ArrayList<Integer> sections = new ArrayList<>();

        for (Question q : questions) {
            if (q.getRight() != q.getUserAnsw()) {

                if (section == q.getSection())
                    wrong++;

                wrong++;
                section = q.getSection();
            }
        }

        // Time ran out with at most two wrong answers, not both in the same section. The wrong
        // questions are marked with setTimeOver and each section goes to addFiveQuest, which may
        // add time and questions so the exam continues.
        if (wrong <= 2 && timeover) {

            for (Question q : questions) {
                if (q.getRight() != q.getUserAnsw()) {
                    sections.add(q.getSection());
                    q.setTimeOver();
                }
            }

            for (Integer i : sections) {
                addFiveQuest(i, false);
            }

        } else {
            // Otherwise the list goes to act_result with exam=true, and this screen closes.
            Intent intent = new Intent(this, act_result.class);
            intent.putExtra(QUESTIONS, questions);
            intent.putExtra("exam", true);
            startActivity(intent);
            finish();
        }

    }

}
