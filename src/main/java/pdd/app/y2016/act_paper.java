/*
 * Shows a ticket, a theme or a finished exam as swipeable question pages with a tab strip. The
 * questions and their context come from intent extras or saved state. insertAnswerDB records an
 * answer and setTabsStatus refreshes one tab. toNext jumps to the next unanswered question and,
 * when none is left, opens act_result with the list. is_result decides whether Back asks for
 * confirmation. The list, tabs and ticket number are static, so onCreate must set them first.
 */
package pdd.app.y2016;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class act_paper extends FragmentActivity {
    private ViewPager vpPager;
    private FragmentPagerAdapter adapterViewPager;
    /**
     * Static, so it outlives one instance; onCreate replaces it from saved state or intent extras.
     */
    private static ArrayList<Question> questions = new ArrayList<>();

    private static final String QUESTIONS = "questions";
    @SuppressLint("StaticFieldLeak")
    private static PagerSlidingTabStrip tabs;
    private DB db;
    /**
     * True when the list comes from an exam. The title then names the exam, and every page is
     * created with this flag.
     */
    private boolean exam = false;
    /**
     * Empty for a ticket; otherwise two parts joined by "-" that fill the title.
     */
    private String theme = "";
    private static byte paper_number = 0;
    private InterstitialAd interstitial;
    /**
     * Once true, Back leaves without the dialog. It is set when the screen is opened with
     * exam=true, or after toNext has opened the results.
     */
    private boolean is_result = false;

    @Override
    public void onBackPressed() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_exit)
                .setPositiveButton(R.string.dialog_ticket_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (interstitial != null) {
                            if (interstitial.isLoaded()) {
                                interstitial.show();
                            }
                        }
                        finish();
                    }
                })
                .setNegativeButton(R.string.dialog_ticket_cancel, null)
                .setMessage(R.string.dialog_ticket_exit);

        // The dialog is built every time but shown only while no result exists yet.
        if (is_result) {
            super.onBackPressed();
        } else {
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(QUESTIONS, questions);
        outState.putBoolean("exam", exam);
        outState.putString("theme", theme);
        outState.putByte("paper_number", paper_number);
        outState.putBoolean("is_result", is_result);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        for (int i = 0; i < questions.size(); i++) {
            tabs.setStatus(i, questions.get(i).getStatus(), questions.get(i).getSection());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Fields are restored before super.onCreate so that the list is ready when the framework
        // restores the page fragments.
        if (savedInstanceState != null) {
            // Заполняем из savedInstanceState
            //noinspection unchecked
            questions = (ArrayList<Question>) savedInstanceState.getSerializable(QUESTIONS);
            exam = savedInstanceState.getBoolean("exam");
            theme = savedInstanceState.getString("theme");
            paper_number = savedInstanceState.getByte("paper_number");
            is_result = savedInstanceState.getBoolean("is_result");
        }

        super.onCreate(savedInstanceState);

        // Set only on a fresh start with extras, so the tabs are colored here from the incoming
        // questions; after a restore, onRestoreInstanceState does that instead.
        Boolean tab_status = false;
        Bundle bundle;

        if (savedInstanceState == null) {
            bundle = getIntent().getExtras();

            if (bundle != null) {
                //noinspection unchecked
                questions = (ArrayList<Question>) bundle.getSerializable(QUESTIONS);

                if (bundle.containsKey("exam")) {
                    exam = bundle.getBoolean("exam");
                    // Opening with exam=true means the answers are already final, so Back needs no
                    // confirmation.
                    if (exam)
                        is_result = true;
                }

                if (bundle.containsKey("theme")) {
                    theme = bundle.getString("theme");
                }

                if (bundle.containsKey("paper_number")) {
                    paper_number = bundle.getByte("paper_number");
                } else {
                    paper_number = questions.get(0).getPaperNumber();
                }

                tab_status = true;
            }
        }

        db = DB.getInstance(this);

        setContentView(R.layout.act_paper);

        vpPager = (ViewPager) findViewById(R.id.vpPager);
        adapterViewPager = new PaperAdapter(getSupportFragmentManager(), questions.size());
        vpPager.setAdapter(adapterViewPager);

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setViewPager(vpPager, questions);

        if (tab_status) {
            for (int i = 0; i < questions.size(); i++) {
                // Uses the getStatus(true) form for the first display, while setTabsStatus and the
                // restore path use getStatus().
                tabs.setStatus(i, questions.get(i).getStatus(true), questions.get(i).getSection());
            }
        }

        TextView txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, Style.getTextSize(this, R.dimen.txt_14sp));

        // Title priority is exam first, then theme, then ticket number. A theme such as "3-7"
        // fills the theme string with "3" and "7"; it needs text after the hyphen, or arr[1] does
        // not exist.
        if (exam) {
            txt_title.setText(R.string.act_paper_exam);
        } else
        if (!theme.equals("")) {
            String[] arr = theme.split("-");
            txt_title.setText(getString(R.string.act_paper_theme, arr[0], arr[1]));
        } else {
            txt_title.setText(getString(R.string.act_paper_ticket, String.valueOf(paper_number)));
        }

        //Чтение настроек
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean night_mode = sPref.getBoolean("night_mode", false);

        if (night_mode) {
            int BG_COLOR = Style.getColor(this, "BG_COLOR");
            int TEXT_WHITE = Style.getColor(this, "TEXT_WHITE");

            txt_title.setBackgroundColor(BG_COLOR);
            txt_title.setTextColor(TEXT_WHITE);

            tabs.setBackgroundColor(BG_COLOR);

            RelativeLayout rl = (RelativeLayout) findViewById(R.id.act_paper_lay);
            //noinspection deprecation
            rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.paper_gradient_night));
        }

        // The interstitial stays null in the paid_ab and paid_cd flavors, hence the null checks
        // before every use.
        if (!BuildConfig.FLAVOR.equals("paid_ab") && !BuildConfig.FLAVOR.equals("paid_cd")) {
            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId(getString(R.string.banner_page));
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
        }

    }

    public Question getQuestion(int position) {
        return questions.get(position);
    }


    /**
     * The page count is fixed when the adapter is built, because this screen never adds questions.
     */
    public class PaperAdapter extends FragmentPagerAdapter {
        private int NUM_ITEMS = 0;

        public PaperAdapter(FragmentManager fragmentManager, int NUM_ITEMS) {
            super(fragmentManager);
            this.NUM_ITEMS = NUM_ITEMS;
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its index and the exam flag.
            return frg_paper.newInstance((byte) position, exam);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "" + (position + 1);
        }

    }

    /**
     * Reorders the arguments for DB, which takes type first, then number and position.
     */
    public void insertAnswerDB(int number, int position, int type) {
        db.insert_answer(type, number, position);
    }

    public void setTabsStatus(int position) {
        // Unlike the exam screen, the tab here shows the question's real status and section.
        tabs.setStatus(position, getQuestion(position).getStatus(), getQuestion(position).getSection());
    }

    /**
     * Returns the first DEFAULT-status index in [start, end), or -1.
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
        // Looks past the current page first, then wraps to the pages before it.
        int next_q = findNext((vpPager.getCurrentItem() + 1), adapterViewPager.getCount());

        if (next_q == -1) {
            next_q = findNext(0, vpPager.getCurrentItem());
        }

        if (next_q != -1) {
            vpPager.setCurrentItem(next_q, false);
        } else {
            // No unanswered question is left, so the results open with the list, ticket number,
            // theme and exam=false. This screen stays below, and is_result makes a later Back
            // leave directly.
            Intent intent = new Intent(this, act_result.class);
            intent.putExtra(QUESTIONS, questions);
            intent.putExtra("paper_number", paper_number);
            intent.putExtra("exam", false);
            intent.putExtra("theme", theme);
            is_result = true;
            startActivity(intent);
            if (interstitial != null) {
                if (interstitial.isLoaded()) {
                    int no_decision = 0;
                    for (Question q : questions) {
                        // Counts questions whose user answer is 11 or differs from the right one;
                        // the ad is shown only when more than two match.
                        if (q.getUserAnsw() == 11 || q.getRight() != q.getUserAnsw()) {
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

}
