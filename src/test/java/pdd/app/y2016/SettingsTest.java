/*
 * Walks to the settings screen from the launch screen and checks that each control stores what
 * later screens read. The font-size bar scales text on other screens, the night-mode switch
 * relaunches the main screen in night colours, and the history reset empties the answer
 * statistics. A fresh act_cfg at the end shows the switch state is read back from the stored
 * preferences.
 */
package pdd.app.y2016;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsStoreNightModeAndFontSizeAndClearTheHistory() throws Exception {
        DB db = Ui.db();
        // One stored answer gives the history reset something to clear.
        db.insert_answer(1, 2, 3);
        Ui.prefs().edit().putFloat("font_size", 1.05f).commit();
        Activity menu = Ui.launch();
        Ui.tap(menu.findViewById(R.id.txt_cfg));
        Activity cfg = Ui.follow(menu);
        // Opening the settings screen leaves a stored font size unchanged.
        assertEquals(1.05f, Ui.prefs().getFloat("font_size", 0), 0);

        SeekBar zoom = (SeekBar) cfg.findViewById(R.id.zoomBar);
        assertEquals(30, zoom.getMax());
        // The bar's full value of 30 gives a factor of 2.0, shown as 200.0% and applied to text
        // sizes on other screens.
        zoom.setProgress(30);
        assertEquals(2.0f, Ui.prefs().getFloat("font_size", 0), 0);
        assertEquals("Размер шрифта: 200.0%", ((TextView) cfg.findViewById(R.id.zoomTxt)).getText().toString());
        Activity list = Robolectric.buildActivity(act_paperlist.class).setup().get();
        assertEquals(2 * cfg.getResources().getDimension(R.dimen.txt_14sp), ((TextView) list.findViewById(R.id.txt_title)).getTextSize(), 0.01);

        cfg.findViewById(R.id.switch2).performClick();
        // The second switch only shows a not-available toast.
        assertEquals("Опция не доступна на данный момент!", ShadowToast.getTextOfLatestToast());

        cfg.findViewById(R.id.clear_history).performClick();
        Ui.clickOk();
        // After the confirmation, row 1 of the answer statistics reads zero right and zero wrong.
        assertArrayEquals(new int[]{0, 0}, db.get_answers_stat()[1]);

        cfg.findViewById(R.id.switch1).performClick();
        assertTrue(Ui.prefs().getBoolean("night_mode", false));
        // Turning night mode on starts the main screen again, which then uses the night text and
        // background colours.
        Intent relaunch = Ui.next(cfg);
        Activity night = Ui.start(cfg, relaunch);
        assertTrue(night instanceof act_pdd);
        assertEquals(cfg.getResources().getColor(R.color.NIGHT_TEXT_WHITE), ((TextView) night.findViewById(R.id.txt_exam)).getCurrentTextColor());
        assertEquals(cfg.getResources().getColor(R.color.NIGHT_LIGHT_GRAY), Ui.color(night.findViewById(R.id.txt_exam)));
        Activity again = Robolectric.buildActivity(act_cfg.class).setup().get();
        assertTrue(((CompoundButton) again.findViewById(R.id.switch1)).isChecked());
    }
}
