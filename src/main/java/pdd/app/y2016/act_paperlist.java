/*
 * Lists the tickets as a centered grid of ProgressIndicator buttons, each showing answer
 * statistics from DB, and opens act_paper with the tapped ticket's questions. The column count is
 * derived from the screen width so that every row is full. The last opened ticket is remembered so
 * that onResume can refresh only its indicator on return.
 */
package pdd.app.y2016;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class act_paperlist extends Activity implements View.OnClickListener {

    private DB db;
    /**
     * Number of tickets; both the grid shape and the statistics rows that are read depend on it.
     */
    private int count = 40;


    /**
     * Number of the ticket opened last, or 0 until one is tapped. It also serves as the view id of
     * that ticket's indicator.
     */
    private int lastPaper = 0;

    private void invalidate() {
        // Re-reads all statistics but updates only the last ticket's indicator, from row
        // lastPaper-1.
        int[][] stat = db.get_answers_stat();

        ProgressIndicator indicator = (ProgressIndicator) findViewById(lastPaper);

        indicator.setValue(stat[lastPaper - 1][0], stat[lastPaper - 1][1]);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }

        // Skipped on the first showing, when onCreate has just drawn fresh values.
        if (lastPaper != 0) {
            invalidate();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_paperlist);

        TextView txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, Style.getTextSize(this, R.dimen.txt_14sp));
        txt_title.setText(getString(R.string.paperlist_title));

        TableLayout tableLayout = (TableLayout) findViewById(R.id.tbl_paperlist);

        Display display = getWindowManager().getDefaultDisplay();

        float margin_dp = getResources().getDimension(R.dimen.layout_padding);
        // Width left for buttons: the display width minus the padding on both sides.
        @SuppressWarnings("deprecation")
        int tableWidth = display.getWidth() - (int) (margin_dp * 2);

        TableRow.LayoutParams params = new TableRow.LayoutParams();
        params.width = (int) getResources().getDimension(R.dimen.btn_round_size);
        params.height = (int) getResources().getDimension(R.dimen.btn_round_size);

        // Columns that fit, later reduced until they divide count. For example, 968 px with 120 px
        // buttons gives 8; 40 % 8 is 0, so the grid is 8 columns by 5 rows, while 7 would step
        // down to 5 columns by 8 rows. The width must fit at least one button, because 0 columns
        // would make the modulo divide by zero.
        int cj = tableWidth / params.width;

        // the number of columns must divide the number of papers evenly
        while (count % cj != 0) {
            cj--;
        }

        int ci = count / cj;

        db = DB.getInstance(this);
        int[][] stat = db.get_answers_stat();

        for ( int i = 0; i < ci; i++ ) {
            TableRow tableRow = new TableRow(this);
            tableRow.setGravity(Gravity.CENTER);

            for (int j = 0; j < cj; j++)
            {
                // Ticket numbers are 1-based and row-major, so row 1, column 0 with 8 columns is
                // ticket 9. The number is also the view id that invalidate looks up.
                int p = i * cj + j + 1;
                ProgressIndicator indicator = new ProgressIndicator(this, p);
                indicator.setId(p);
                indicator.setOnClickListener(this);
                indicator.setLayoutParams(params);
                indicator.setValue(stat[p - 1][0], stat[p - 1][1]);
                tableRow.addView(indicator);
            }

            tableLayout.addView(tableRow);
        }

        //Чтение настроек
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean night_mode = sPref.getBoolean("night_mode", false);

        if (night_mode) {
            int BG_COLOR = Style.getColor(this, "BG_COLOR");
            int TEXT_WHITE = Style.getColor(this, "TEXT_WHITE");

            tableLayout.setBackgroundColor(BG_COLOR);
            txt_title.setTextColor(TEXT_WHITE);
            //noinspection deprecation
            txt_title.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_night));

            ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView2);
            //noinspection deprecation
            scrollView.setBackgroundDrawable(getResources().getDrawable(R.drawable.paper_gradient_night));

        }

        if (!BuildConfig.FLAVOR.equals("paid_ab") && !BuildConfig.FLAVOR.equals("paid_cd")) {
            // Only non-paid flavors load a banner; otherwise mAdView stays null and the lifecycle
            // methods skip it.
            mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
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

    private AdView mAdView;

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, act_paper.class);

        byte b = ((ProgressIndicator) v).getByte();
        ArrayList<Question> questions = db.select_paper(b);
        // Remembered so onResume refreshes this ticket's indicator. findViewById relies on this
        // byte matching the id set in onCreate.
        lastPaper = b;

        intent.putExtra("questions", questions);
        intent.putExtra("exam", false);
        startActivity(intent);
    }
}
