package pdd.app.y2016;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

/** Test helpers: taps as the screens' touch listeners expect them, and screens started the way the app starts them. */
final class Ui {

    /** A down and an up touch. */
    static void tap(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** Starts the screen that the given intent resolves to. */
    static Activity start(Activity from, Intent intent) throws Exception {
        String name = intent.resolveActivity(from.getPackageManager()).getClassName();
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
    }

    /** Starts the screen that the last action of the given one started. */
    static Activity follow(Activity from) throws Exception {
        return start(from, next(from));
    }

    static Activity launch() throws Exception {
        Activity none = Robolectric.buildActivity(Activity.class).get();
        return start(none, none.getPackageManager().getLaunchIntentForPackage("pdd.app.y2016"));
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The position of the question page on screen. */
    static int current(Activity a) {
        return ((ViewPager) a.findViewById(R.id.vpPager)).getCurrentItem();
    }

    /** The question page on screen. */
    static frg_base page(Activity a) {
        int current = current(a);
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (f instanceof frg_base && ((frg_base) f).position == current) return (frg_base) f;
        }
        throw new AssertionError("no page " + current);
    }

    /** Taps the answer row with the given number on the page on screen. */
    static frg_base answer(Activity a, int number) {
        frg_base page = page(a);
        tap(page.view.findViewById(number));
        return page;
    }

    static int wrongAnswer(Question q) {
        return q.getRight() % q.getAnswers().size() + 1;
    }

    static int color(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    static View tab(Activity a, int position) {
        return ((ViewGroup) ((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(position);
    }

    static int tabCount(Activity a) {
        return ((ViewGroup) ((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(0)).getChildCount();
    }

    static int tabColor(Activity a, int position) {
        return ((GradientDrawable) tab(a, position).getBackground().getCurrent()).getColor().getDefaultColor();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the latest dialog's positive button; its listener runs from the main looper. */
    static void clickOk() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Robolectric keeps statics between tests: the database singleton is opened anew for each. */
    static DB db() throws Exception {
        Field instance = DB.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        return DB.getInstance(RuntimeEnvironment.getApplication());
    }
}
