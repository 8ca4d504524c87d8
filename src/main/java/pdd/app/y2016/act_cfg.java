/*
 * Provides a settings screen whose controls are inflated into the shared act_pdd layout: a
 * night-mode switch, a second switch with no effect yet, a font-size seek bar and a clear-history
 * button. Seek bar positions map to 50–200 percent in steps of 5. Every change is written straight
 * back to the font_size preference as a fraction, which Style reads on its next call. Toggling
 * night mode saves the inverted flag and relaunches the app's launch activity. Clearing history
 * asks for confirmation before calling into DB.
 */
package pdd.app.y2016;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

//activity for settings
public class act_cfg extends Activity implements
        SwitchCompat.OnCheckedChangeListener, View.OnClickListener {
    SharedPreferences sPref;
    /**
     * Captured once in onCreate; the switch handler saves its negation.
     */
    Boolean nigh_mode;
    Float zoom;
    SeekBar zoomBar;
    TextView zoomTxt;
    private DB db;
    /**
     * Percent range for the font size; with step 5, seek bar progress 0..30 stands for 50%..200%.
     */
    int min = 50, max = 200, step = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pdd);
        TextView txt_title = (TextView)findViewById(R.id.txt_title);
        // With these literals the first branch is always taken, so the title reads "ПДД\nABM A1
        // B1".
        if ("free_ab".equals("paid_ab") || "free_ab".equals("free_ab")) txt_title.setText("ПДД\nABM A1 B1");
        else txt_title.setText("ПДД\nCD C1 D1");

        sPref = PreferenceManager.getDefaultSharedPreferences(this);
        db = DB.getInstance(this);
        LinearLayout btns_layout = (LinearLayout)findViewById(R.id.buttons_layout);
        LinearLayout btns_main;
        // Inflating with a root attaches the views to btns_layout and returns that root, so the
        // lookups on btns_main search the whole container.
        btns_main = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.btns_cfg, btns_layout );

        nigh_mode = sPref.getBoolean("night_mode", false);
        zoom = sPref.getFloat("font_size", 1.0f);


        SwitchCompat sw1 = (SwitchCompat)btns_main.findViewById(R.id.switch1);
        // The state is set before the listener is attached, so restoring the saved value does not
        // fire onCheckedChanged.
        sw1.setChecked(nigh_mode);
        sw1.setOnCheckedChangeListener(this);
        SwitchCompat sw2 = (SwitchCompat)btns_main.findViewById(R.id.switch2);
        sw2.setOnCheckedChangeListener(this);

        Button btn = (Button)btns_main.findViewById(R.id.clear_history);
        btn.setOnClickListener(this);


        zoomTxt = (TextView) findViewById(R.id.zoomTxt);
        zoomBar = (SeekBar) findViewById(R.id.zoomBar);
        // (200 - 50) / 5 = 30 positions.
        zoomBar.setMax((max - min) / step);
        zoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // The value is saved on every position change, including intermediate ones during
                // a drag.
                updZoomBar();
            }
        });

        // Rounded before the division, since a stored 1.05 is slightly below 105. A stored 1.25
        // gives (125 - 50) / 5 = 15.
        zoomBar.setProgress(Math.round(zoom * 100 - min) / step);
        // Called directly because setProgress fires no callback when progress is unchanged (for
        // example 0 for a stored 0.5). This also writes font_size back.
        updZoomBar();

        RelativeLayout rl = (RelativeLayout)findViewById(R.id.act_pdd_lay);
        // Night colors are applied only here; day mode keeps the layout's own colors.
        if (nigh_mode) {
            rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_rect_night)); //bg color
            // Style rereads the preference, so this resolves from the night palette where
            // TEXT_WHITE is defined.
            final int TEXT_WHITE = Style.getColor(this, "TEXT_WHITE");

            final int WHITE_GREY = Style.getColor(this, "WHITE_GREY");
            txt_title.setTextColor(TEXT_WHITE);
            sw1.setTextColor(TEXT_WHITE);
            sw2.setTextColor(TEXT_WHITE);

            TextView txt_info = (TextView)btns_main.findViewById(R.id.txt_info);
            txt_info.setTextColor(TEXT_WHITE);
            zoomTxt.setTextColor(TEXT_WHITE);
            btn.setTextColor(TEXT_WHITE);
            btn.setBackgroundColor(WHITE_GREY);

        }
    }

    private void updZoomBar() {
        // Progress 15 gives 50 + 15 * 5 = 125.0, shown as "125.0%" because value is a float.
        float value = min + zoomBar.getProgress() * step;
        zoomTxt.setText("Размер шрифта: " + value + "%");

        SharedPreferences.Editor editor = sPref.edit();
        // 125 percent is stored as 1.25, the multiplier Style applies to dimensions.
        editor.putFloat("font_size", value/100f);
        editor.apply();
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switch1:
                SharedPreferences.Editor editor = sPref.edit();
                // Saves the inverse of the value loaded in onCreate, not isChecked. The two agree
                // on the first toggle after the screen opens.
                editor.putBoolean("night_mode", !nigh_mode);
                editor.apply();
                // CLEAR_TOP closes any activities above the launch activity in the task, so the
                // screens are reopened under the new palette.
                Intent i = getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage( getBaseContext().getPackageName() );
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);

                WindowManager.LayoutParams layout = getWindow().getAttributes();
                // Sets this window's brightness override to 0, the darkest value, while the
                // relaunch happens.
                layout.screenBrightness = 0F;
                getWindow().setAttributes(layout);

                break;
            case R.id.switch2:
                // The second switch only shows a toast; its state is not saved anywhere.
                Toast.makeText(this, "Опция не доступна на данный момент!", Toast.LENGTH_SHORT).show();
                break;
        }
    }


    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(this)
                .setMessage("Вы уверены?")
                .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Runs only on "Да"; "Нет" just cancels the dialog, leaving statistics
                        // intact.
                        db.clear_history();
                        Toast.makeText(
                                getApplicationContext(),
                                "Статистика ответов очищена!",
                                Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).show();
    }
}
