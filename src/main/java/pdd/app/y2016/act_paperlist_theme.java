/*
 * Builds a scrollable list of question themes read from the theme.json asset, each followed by
 * rows for its parts of up to 20 questions, with a progress widget per part filled from the
 * database's per-theme answer statistics. Touching a part row stores its "theme-part" tag in
 * lastPaper and, on release, loads that part's questions from the database and opens the question
 * screen with them. When the activity resumes, only the progress widget of the last touched part
 * is refreshed, found again by the view id derived from the same theme and part numbers. Ads load
 * only for flavors other than the two paid ones and follow the activity's pause, resume and
 * destroy calls.
 */
package pdd.app.y2016;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class act_paperlist_theme extends Activity implements View.OnTouchListener {
    /**
     * Pressed and released row backgrounds, loaded in onCreate before any row gets its touch
     * listener.
     */
    private static int GREY;
    private static int WHITE;
    /**
     * Tag of the most recently touched row, such as "3-2"; it stays empty until the first touch,
     * which onResume checks to skip the refresh.
     */
    private String lastPaper = "";
    private DB db;
    private AdView mAdView;

    /**
     * For lastPaper "3-2" the widget id is 3*10+2=32 and its counts come from stat[2][1][0] and
     * stat[2][1][1], because the array is indexed from zero while theme and part numbers start at
     * 1.
     */
    private void invalidate() {
        // Statistics are re-read rather than kept from onCreate so that answers given in the
        // question screen show up.
        int[][][] stat = db.get_theme_answers_stat();
        String[] arr = lastPaper.split("-");
        int pos = Integer.parseInt(arr[0]);
        int i = Integer.parseInt(arr[1]);

        final ThemeProgress prg = (ThemeProgress) findViewById(pos * 10 + i);
        prg.setValue(stat[pos - 1][i - 1][0], stat[pos - 1][i - 1][1]);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
        // On the first resume right after onCreate no part has been touched and the widgets were
        // just filled, so nothing is refreshed.
        if (!lastPaper.equals("")) {
            invalidate();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_paperlist);

        GREY = Style.getColor(this, "GREY");
        WHITE = Style.getColor(this, "WHITE");
        TextView txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, Style.getTextSize(this, R.dimen.txt_14sp));
        txt_title.setText(getString(R.string.paperlist_theme_title));
        TableLayout tableLayout = (TableLayout) findViewById(R.id.tbl_paperlist);
        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        // Night mode is decided once here and reused below so the generated theme and part labels
        // get the same colors as the fixed header.
        Boolean night_mode = false;
        int TEXT_WHITE = 0;
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(this);
        if (sPref.getBoolean("night_mode", false)) {
            int BG_COLOR = Style.getColor(this, "BG_COLOR");
            TEXT_WHITE = Style.getColor(this, "TEXT_WHITE");
            tableLayout.setBackgroundColor(BG_COLOR);
            txt_title.setTextColor(TEXT_WHITE);
            txt_title.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_night));
            ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView2);
            scrollView.setBackgroundDrawable(getResources().getDrawable(R.drawable.paper_gradient_night));
            night_mode = true;
        }

        db = DB.getInstance(this);
        // Indexed as [theme-1][part-1][0 or 1]; both values of a part go to its progress widget.
        int[][][] stat = db.get_theme_answers_stat();
        // The whole asset is read into one buffer and decoded as UTF-8 before parsing; a JSON or
        // IO failure is only printed, leaving the table with whatever rows were added before it.
        try {
            InputStream is = getAssets().open("theme.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer, "UTF-8");
            // Each element is an array holding the theme title at index 0 and its question count
            // at index 1.
            JSONArray themes = new JSONArray(json);
            // One-based theme number used in the label text, the row tags, the view ids and the
            // statistics index.
            int pos = 0;
            for (int k = 0; k < themes.length(); k++) {
                JSONArray theme = themes.getJSONArray(k);
                pos += 1;
                TableRow tableRow = new TableRow(this);
                tableRow.setPadding(8, 32, 2, 2);
                // The same params object is shared by every label and widget in the table, with
                // its weight changed before each use.
                params.weight = 2.0f;
                TextView themeLabel = new TextView(this);
                themeLabel.setLayoutParams(params);
                if (night_mode) {
                    themeLabel.setTextColor(TEXT_WHITE);
                } else {
                    themeLabel.setTextColor(Color.parseColor("#333333"));
                }
                themeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, Style.getTextSize(this, R.dimen.txt_12sp));
                themeLabel.setText(pos + ". " + theme.getString(0));
                tableRow.addView(themeLabel);
                tableLayout.addView(tableRow);

                // Each theme is split into parts of up to 20 questions
                float count = theme.getInt(1);
                // A count of 47 gives parts = ceil(2.35) = 3 and modulo 7, so parts of 20, 20 and
                // 7; a count of 40 gives two parts of 20; a count of 0 gives no part rows.
                int parts = (int) Math.ceil(count / 20.0f);
                int modulo = (int) (count % 20.0f);

                for (int i = 1; i < parts + 1; i++) {
                    int part_count;
                    // Only the last part takes the remainder, and only when the count is not a
                    // multiple of 20.
                    if (i == parts && modulo != 0) {
                        part_count = modulo;
                    } else {
                        part_count = 20;
                    }
                    TableRow paperRow = new TableRow(this);
                    paperRow.setPadding(32, 4, 4, 4);
                    paperRow.setWeightSum(2);
                    // onTouch reads this tag back to choose the questions and to set lastPaper.
                    paperRow.setTag(pos + "-" + i);
                    params.weight = 1.0f;
                    TextView partLabel = new TextView(this);
                    partLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, Style.getTextSize(this, R.dimen.txt_12sp));

                    partLabel.setText("Часть " + i);
                    partLabel.setLayoutParams(params);
                    if (night_mode) {
                        partLabel.setTextColor(Color.parseColor("#888888"));
                    }

                    paperRow.addView(partLabel);

                    // View id encodes theme number and part number
                    final ThemeProgress prg = new ThemeProgress(this);
                    prg.setId(pos * 10 + i);
                    prg.setLayoutParams(params);
                    prg.setBackgroundResource(R.drawable.theme_progress);
                    // The widget's capacity is the part's size, while its values come from the
                    // stored statistics.
                    prg.setCount(part_count);
                    prg.setValue(stat[pos - 1][i - 1][0], stat[pos - 1][i - 1][1]);
                    paperRow.addView(prg);
                    // The listener is on the row rather than on its children, so the view passed
                    // to onTouch is the row carrying the tag.
                    paperRow.setOnTouchListener(this);

                    tableLayout.addView(paperRow);
                }
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }

        // In paid flavors mAdView stays null, which the null checks in onResume, onPause and
        // onDestroy depend on.
        if (!BuildConfig.FLAVOR.equals("paid_ab") && !BuildConfig.FLAVOR.equals("paid_cd")) {
            this.mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        String tag = (String) v.getTag();
        lastPaper = tag;
        String[] arr = tag.split("-");
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setBackgroundColor(GREY);
                break;
            case MotionEvent.ACTION_UP:
                v.setBackgroundColor(WHITE);
                Intent intent = new Intent(this, act_paper.class);
                // Theme and part numbers reach the database as the strings from the tag; the
                // question list and the tag are both passed to the next screen.
                ArrayList<Question> questions = db.select_theme(arr[0], arr[1]);
                intent.putExtra("questions", questions);
                intent.putExtra("theme", lastPaper);
                startActivity(intent);
                break;
            case MotionEvent.ACTION_CANCEL:
                v.setBackgroundColor(WHITE);
                break;
        }
        // Returning true keeps the row receiving the rest of the gesture; without it no ACTION_UP
        // would follow ACTION_DOWN.
        return true;
    }
}
