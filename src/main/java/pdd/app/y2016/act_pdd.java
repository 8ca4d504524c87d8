/*
 * Main menu screen: sets the title text by build flavor, attaches touch handling to the menu
 * buttons inflated into buttons_layout, applies night-mode colors from shared preferences and
 * turns on analytics collection. Which buttons get wired depends on the inflated layout: when the
 * combined paper-list button is absent, separate list and theme buttons are wired instead, and
 * free flavors also show an upgrade button there. onTouch gives every button the same pressed
 * feedback and on release starts the screen for the button's id, or the store page for the
 * upgrade. Back must be pressed twice within two seconds to leave.
 */
package pdd.app.y2016;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

public class act_pdd extends Activity implements View.OnTouchListener {
    /**
     * WHITE_GREY is the resting button color, GREY the pressed one and TEXT_WHITE the night-mode
     * text; being static, they are reloaded on every onCreate.
     */
    private static int WHITE_GREY;
    private static int GREY;
    private static int TEXT_WHITE;

    /**
     * Time of the previous back press in milliseconds, static so it outlives one instance;
     * starting at 0 makes the first press show the toast.
     */
    private static long back_pressed;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onBackPressed() {
        // With presses at t and t+1500 ms the second one leaves, since t+2000 > t+1500; a press at
        // t+2500 only shows the toast again. The timestamp is updated in both branches, so each
        // press starts a new window.
        if (back_pressed + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            Toast.makeText(getBaseContext(), getString(R.string.navigation_exit), Toast.LENGTH_SHORT).show();
        }
        back_pressed = System.currentTimeMillis();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pdd);

        TextView txt_title = (TextView) findViewById(R.id.txt_title);
        // Only paid_ab and free_ab get the first title; every other flavor gets the second.
        if (BuildConfig.FLAVOR.equals("paid_ab") || BuildConfig.FLAVOR.equals("free_ab")) {
            txt_title.setText("ПДД\nABM A1 B1");
        } else {
            txt_title.setText("ПДД\nCD C1 D1");
        }
        GREY = Style.getColor(this, "GREY");
        WHITE_GREY = Style.getColor(this, "WHITE_GREY");
        TEXT_WHITE = Style.getColor(this, "TEXT_WHITE");

        LinearLayout btns_layout = (LinearLayout) findViewById(R.id.buttons_layout);
        // Inflating with a non-null root attaches the buttons and returns that root, so the
        // lookups below search the buttons just added.
        LinearLayout btns_main = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.btns_main, btns_layout);

        TextView txt_exam = (TextView) btns_main.findViewById(R.id.txt_exam);
        txt_exam.setOnTouchListener(this);

        TextView txt_handbook = (TextView) btns_main.findViewById(R.id.txt_handbook);
        txt_handbook.setOnTouchListener(this);

        TextView txt_cfg = (TextView) btns_main.findViewById(R.id.txt_cfg);
        txt_cfg.setOnTouchListener(this);

        TextView txt_paperlist = (TextView) btns_main.findViewById(R.id.txt_paperlist);
        TextView txt_list = (TextView) btns_main.findViewById(R.id.txt_list);
        TextView txt_theme = (TextView) btns_main.findViewById(R.id.txt_theme);
        // The tablet layout has no combined paper list button
        boolean mTablet = txt_paperlist == null;

        // Only buttons the layout contains get a listener: txt_paperlist is null in the first
        // branch, and txt_list and txt_theme are not touched in the second.
        if (mTablet) {
            txt_list.setOnTouchListener(this);
            txt_theme.setOnTouchListener(this);
        } else {
            txt_paperlist.setOnTouchListener(this);
        }

        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean night_mode = sPref.getBoolean("night_mode", false);
        // Day mode keeps the layout's own colors; onTouch still restores WHITE_GREY on release in
        // both modes.
        if (night_mode) {
            RelativeLayout rl = (RelativeLayout) findViewById(R.id.act_pdd_lay);
            rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_rect_night));
            txt_exam.setBackgroundColor(WHITE_GREY);
            txt_exam.setTextColor(TEXT_WHITE);
            txt_handbook.setBackgroundColor(WHITE_GREY);
            txt_handbook.setTextColor(TEXT_WHITE);
            txt_cfg.setBackgroundColor(WHITE_GREY);
            txt_cfg.setTextColor(TEXT_WHITE);
            txt_title.setTextColor(TEXT_WHITE);
            if (mTablet) {
                txt_list.setBackgroundColor(WHITE_GREY);
                txt_list.setTextColor(TEXT_WHITE);
                txt_theme.setBackgroundColor(WHITE_GREY);
                txt_theme.setTextColor(TEXT_WHITE);
            } else {
                txt_paperlist.setBackgroundColor(WHITE_GREY);
                txt_paperlist.setTextColor(TEXT_WHITE);
            }
        }

        // The upgrade button is shown and wired only in free flavors with the layout that lacks
        // the combined paper-list button.
        if (!BuildConfig.FLAVOR.equals("paid_ab") && !BuildConfig.FLAVOR.equals("paid_cd") && mTablet) {
            TextView txt_full = (TextView) btns_main.findViewById(R.id.txt_full);
            txt_full.setVisibility(View.VISIBLE);
            txt_full.setOnTouchListener(this);
            if (night_mode) {
                txt_full.setBackgroundColor(WHITE_GREY);
                txt_full.setTextColor(TEXT_WHITE);
            }
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Intent intent;
        int id = v.getId();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setBackgroundColor(GREY);
                break;
            case MotionEvent.ACTION_UP:
                v.setBackgroundColor(WHITE_GREY);
                switch (id) {
                    case R.id.txt_exam:
                        intent = new Intent(this, act_exam.class);
                        startActivity(intent);
                        break;
                    case R.id.txt_handbook:
                        intent = new Intent(this, act_webview.class);
                        intent.putExtra("url", "menu.html");
                        startActivity(intent);
                        break;
                    case R.id.txt_cfg:
                        intent = new Intent(this, act_cfg.class);
                        startActivity(intent);
                        break;
                    // Reachable only in the layout that has the combined paper-list button, since
                    // only there it gets a listener.
                    case R.id.txt_paperlist:
                        intent = new Intent(this, act_choose.class);
                        startActivity(intent);
                        break;
                    case R.id.txt_list:
                        intent = new Intent(this, act_paperlist.class);
                        startActivity(intent);
                        break;
                    case R.id.txt_theme:
                        intent = new Intent(this, act_paperlist_theme.class);
                        startActivity(intent);
                        break;
                    case R.id.txt_full:
                        String market_id;
                        // The store listing opened depends on the build flavor.
                        if (BuildConfig.FLAVOR.equals("paid_ab")) {
                            market_id = "pdd.app.y2016";
                        } else {
                            market_id = "bilety.pdd.paid";
                        }
                        Uri uri = Uri.parse("market://details?id=" + market_id);
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        // FLAG_ACTIVITY_NO_HISTORY keeps the store screen out of the history stack
                        // once the user leaves it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // No market app installed, fall back to the web store
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + market_id)));
                        }
                        break;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                v.setBackgroundColor(WHITE_GREY);
                break;
        }
        // Returning true is needed for the ACTION_UP that triggers navigation to reach this
        // listener.
        return true;
    }

}
