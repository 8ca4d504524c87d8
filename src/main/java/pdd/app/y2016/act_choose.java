/*
 * Implements the main menu: it inflates its text items into the shared act_pdd layout and recolors
 * them for night mode. A single touch listener gives pressed feedback and navigates on release.
 * The top-100 item appears once rate_iter exceeds 1, and it opens only after rate_ok is set;
 * otherwise the rating dialog is shown. With the literal checks as written, an interstitial ad is
 * loaded and shown on back, and a full-version item links to the store. Colors are cached in
 * static fields in onCreate and read later by onTouch.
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

//main menu activity
public class act_choose extends Activity implements View.OnTouchListener {
    SharedPreferences sPref;
    private InterstitialAd interstitial;
    /**
     * Static, overwritten on every onCreate from the current palette, and used by onTouch as the
     * released and pressed backgrounds.
     */
    private static int WHITE_GREY;
    private static int GREY;

    @Override
    public void onBackPressed() {
        // The ad is shown only if it has finished loading. Back handling continues either way, so
        // the activity finishes behind the ad.
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pdd);
        TextView txt_title = (TextView)findViewById(R.id.txt_title);
        if ("free_ab".equals("paid_ab") || "free_ab".equals("free_ab")) txt_title.setText("ПДД\nABM A1 B1");
        else txt_title.setText("ПДД\nCD C1 D1");

        // Style resolves these against the current night_mode preference, so they switch palette
        // after a relaunch.
        GREY = Style.getColor(this, "GREY");
        WHITE_GREY = Style.getColor(this, "WHITE_GREY");

        LinearLayout btns_layout = (LinearLayout)findViewById(R.id.buttons_layout);
        LinearLayout btns_main;
        btns_main = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.btns_choose, btns_layout );

        TextView txt_list = (TextView)btns_main.findViewById(R.id.txt_list);
        txt_list.setOnTouchListener(this);

        TextView txt_theme = (TextView)btns_main.findViewById(R.id.txt_theme);
        txt_theme.setOnTouchListener(this);

        TextView txt_top100 = (TextView)btns_main.findViewById(R.id.txt_top100);
        txt_top100.setOnTouchListener(this);

        sPref = PreferenceManager.getDefaultSharedPreferences(this);
        int rate_iter = sPref.getInt("rate_iter", 0);
        // Shown only when rate_iter is 2 or more; otherwise the layout's visibility is kept.
        if (rate_iter > 1) txt_top100.setVisibility(View.VISIBLE);

        // Remembered so the ad block below can apply night colors to txt_full as well.
        boolean night_mode = false;
        // In day mode TEXT_WHITE is missing from the palette and resolves to WHITE, but it is used
        // only on night-mode paths.
        final int TEXT_WHITE = Style.getColor(this, "TEXT_WHITE");

        if (sPref.getBoolean("night_mode", false)) {
            RelativeLayout rl = (RelativeLayout)findViewById(R.id.act_pdd_lay);
            rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_rect_night)); //bg color

            txt_list.setBackgroundColor(WHITE_GREY);
            txt_list.setTextColor(TEXT_WHITE);
            txt_theme.setBackgroundColor(WHITE_GREY);
            txt_theme.setTextColor(TEXT_WHITE);
            txt_top100.setBackgroundColor(WHITE_GREY);
            txt_top100.setTextColor(TEXT_WHITE);
            txt_title.setTextColor(TEXT_WHITE);
            night_mode = true;
        }

        // With these literals the condition is true, so the ad and the full-version item are
        // always set up.
        if (!("free_ab".equals("paid_ab") || "free_ab".equals("paid_cd"))) {
            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId(getString(R.string.banner_page));
            AdRequest adRequesti = new AdRequest.Builder().build();
            interstitial.loadAd(adRequesti);

            // txt_full becomes visible and gets the listener only in this branch.
            TextView txt_full = (TextView)btns_main.findViewById(R.id.txt_full);
            txt_full.setVisibility(View.VISIBLE);
            txt_full.setOnTouchListener(this);
            if (night_mode) {
                txt_full.setBackgroundColor(WHITE_GREY);
                txt_full.setTextColor(TEXT_WHITE);
            }
        }

        // try_show is called on every creation of this menu.
        RateApp rate = new RateApp();
        rate.try_show(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true for every event consumes the gesture. Consuming ACTION_DOWN is what makes
        // the view receive the later ACTION_UP.
        int id = v.getId();
        switch(event.getAction()) {
            // Gray while pressed; cancel and release restore WHITE_GREY, which also replaces the
            // day-mode background after the first touch.
            case MotionEvent.ACTION_DOWN: v.setBackgroundColor(GREY); break;
            case MotionEvent.ACTION_CANCEL: v.setBackgroundColor(WHITE_GREY); break;
            // Navigation fires on any ACTION_UP, with no check that the finger is still over the
            // view.
            case MotionEvent.ACTION_UP:
                v.setBackgroundColor(WHITE_GREY);
                switch (id) {
                    case R.id.txt_list: {
                        Intent intent = new Intent(this, act_paperlist.class);
                        startActivity(intent);
                    }
                    break;

                    case R.id.txt_theme: {
                        Intent intent = new Intent(this, act_paperlist_theme.class);
                        startActivity(intent);
                    }
                    break;

                    case R.id.txt_top100: {
                        // The top-100 set stays locked until rate_ok is saved; until then each tap
                        // opens the rating dialog instead.
                        boolean rate_ok = sPref.getBoolean("rate_ok", false);
                        if (rate_ok) {
                            Intent intent = new Intent(this, act_paper.class);
                            DB db = DB.getInstance(this);
                            ArrayList<Question> questions = db.select_top(this);
                            // The list travels as a Serializable extra, so Question must be
                            // serializable for the intent to be delivered.
                            intent.putExtra("questions", questions);
                            // Sent as a byte, so the receiver has to read it with the byte getter;
                            // 100 marks the top-questions set, with exam mode off.
                            intent.putExtra("paper_number", (byte)100);
                            intent.putExtra("exam", false);
                            startActivity(intent);
                        }
                        else {
                            RateApp rate = new RateApp();
                            rate.fiveDialog(this);
                        }
                    }
                    break;

                    case R.id.txt_full: {
                        String market_id;
                        // With these literals this is false, so market_id is always
                        // "bilety.pdd.paid".
                        if ("free_ab".equals("paid_ab")) {
                            market_id = "pdd.app.y2016";
                        }
                        else {
                            market_id = "bilety.pdd.paid";
                        }
                        // The market scheme needs a store app. Without one,
                        // ActivityNotFoundException is caught and the same id is opened as a web
                        // URL.
                        Uri uri = Uri.parse("market://details?id=" + market_id);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // NO_HISTORY keeps the store page out of the back stack once the user
                        // leaves it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + market_id)));
                        }
                    }
                    break;
                }
                break;
        }
        return true;
    }
}
