/*
 * Shows one asset image sized to the display, whose path comes from the intent extra "file" or
 * from saved state. A button sends a review about that image through RateApp. The path is saved
 * across recreation, so the same image reloads.
 */
package pdd.app.y2016;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class act_imgview extends Activity {

    /**
     * Asset path of the image, read both by the loader and by the review button.
     */
    String file;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("file", file);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes precedence over the intent, so a recreated screen keeps its image.
        if (savedInstanceState != null) {
            file = savedInstanceState.getString("file");
        } else {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                file = bundle.getString("file");
            }
        }

        setContentView(R.layout.act_imgview);

        // Stored in static fields before the touch listener is set, because the listener reads
        // them on every touch.
        WHITE = Style.getColor(this, "WHITE");
        GREY = Style.getColor(this, "GREY");

        //Чтение настроек
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean night_mode = sPref.getBoolean("night_mode", false);

        if (night_mode) {
            int BG_COLOR = Style.getColor(this, "BG_COLOR");
            RelativeLayout rl = (RelativeLayout) findViewById(R.id.lay_imgview);
            rl.setBackgroundColor(BG_COLOR);
        }

        ImageView img_question = (ImageView) findViewById(R.id.imageView);

        TextView btn_error = (TextView) findViewById(R.id.btn_error);
        btn_error.setTextSize(TypedValue.COMPLEX_UNIT_PX, Style.getTextSize(this, R.dimen.txt_10sp));
        // A touch listener gives the button a pressed look: grey on down, and white again on
        // cancel or up. The review is sent only on up.
        btn_error.setOnTouchListener(new View.OnTouchListener() {
                                         @Override
                                         public boolean onTouch(View v, MotionEvent event) {
                                             switch (event.getAction()) {
                                                 case MotionEvent.ACTION_DOWN:
                                                     v.setBackgroundColor(GREY);
                                                     break;
                                                 case MotionEvent.ACTION_CANCEL:
                                                     v.setBackgroundColor(WHITE);
                                                     break;
                                                 case MotionEvent.ACTION_UP:
                                                     v.setBackgroundColor(WHITE);
                                                     RateApp r_app = new RateApp();
                                                     // The review gets the path without the "pdd/" folder
                                                     // and the ".jpg" extension; for example, "pdd/a.jpg"
                                                     // becomes "a".
                                                     String f = file.replace("pdd/", "").replace(".jpg", "");
                                                     r_app.sendReview(act_imgview.this, f);
                                                     break;
                                             }
                                             // Returning true consumes every event, so the rest of
                                             // the gesture keeps coming to this listener.
                                             return true;
                                         }
                                     }
        );

        AssetManager assetManager = getAssets();
        InputStream ims = null;
        try {
            // An IOException from opening the asset is only logged, and the view stays without an
            // image.
            ims = assetManager.open(file);
            Drawable d = Drawable.createFromStream(ims, null);
            ims.close();
            img_question.setImageDrawable(d);

            Display display = getWindowManager().getDefaultDisplay();
            @SuppressWarnings("deprecation")
            int w = display.getWidth();
            @SuppressWarnings("deprecation")
            int h = display.getHeight();

            // The view is sized to the full display width and height in pixels.
            img_question.getLayoutParams().width = w;
            img_question.getLayoutParams().height = h;

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private static int WHITE, GREY;

}
