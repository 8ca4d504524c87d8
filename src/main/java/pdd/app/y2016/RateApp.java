/*
 * Shows rating and feedback dialogs based on counters and flags in the default shared preferences,
 * and opens the app's store page or an email chooser. Preferences and the editor are held in
 * static fields and re-fetched from the given activity on each call. Both the general prompt and
 * the exam-pass prompt appear at most once per install, because their flags are saved before the
 * dialog is shown.
 */
package pdd.app.y2016;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

public class RateApp {

    private static SharedPreferences sPref;
    private static SharedPreferences.Editor editor;

    /**
     * Sets the flag before showing the dialog, so the exam-pass prompt is offered only once,
     * whichever button the user taps.
     */
    public void exam_pass(final Activity act) {

        final String RATE_EXAM_SHOWED = "rate_exam_showed";

        sPref = PreferenceManager.getDefaultSharedPreferences(act);
        if (!sPref.getBoolean(RATE_EXAM_SHOWED, false)) {
            editor = sPref.edit();

            editor.putBoolean(RATE_EXAM_SHOWED, true);
            editor.apply();

            AlertDialog.Builder builder = new AlertDialog.Builder(act)
                    .setTitle(R.string.rate_exam_pass_title)
                    .setPositiveButton(R.string.rate_exam_pass_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            rateApp(act);
                        }
                    })
                    .setNegativeButton(R.string.rate_exam_pass_cancel, null)
                    .setMessage(R.string.rate_exam_pass_text);

            AlertDialog alert = builder.create();
            alert.show();
        }
    }


    /**
     * Counts the first three calls and saves the time of the first one, in seconds since the
     * epoch. From the fourth call onward, the dialog opens once more than 400 seconds have passed
     * since that first call. For example, calls at t, t+10 and t+20 only count, and a call at
     * t+500 sets rate_showed and shows the dialog.
     */
    public void try_show(final Activity act) {

        //для оценивания
        final String RATE_ITER = "rate_iter";
        final String RATE_TIME = "rate_time";
        final String RATE_SHOWED = "rate_showed";

        sPref = PreferenceManager.getDefaultSharedPreferences(act);
        if (!sPref.getBoolean(RATE_SHOWED, false)) {

            int current_time = (int) (System.currentTimeMillis() / 1000);

            int iter = sPref.getInt(RATE_ITER, 0);
            // If no time was saved, the current time is used as the default, which makes the
            // difference 0 and keeps the dialog from showing.
            int last_time = sPref.getInt(RATE_TIME, current_time);

            if (iter < 3) {
                editor = sPref.edit();
                if(iter==0) editor.putInt(RATE_TIME, current_time);
                editor.putInt(RATE_ITER, ++iter);
                editor.apply();
            } else {
                if ((current_time - last_time) > (400)) {
                    //запускаем разово рейтиг!
                    editor = sPref.edit();
                    editor.putBoolean(RATE_SHOWED, true);
                    editor.apply();
                    showDialog(act);
                }
            }

        }
    }

    /**
     * The rate_ok flag is stored only when the user taps the positive button, after the store page
     * is opened.
     */
    public void fiveDialog(final Activity act) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act)
                .setTitle("Топ самых сложных")
                .setPositiveButton("Хорошо", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        rateApp(act);
                        sPref = PreferenceManager.getDefaultSharedPreferences(act);
                        editor = sPref.edit();
                        editor.putBoolean("rate_ok", true);
                        editor.apply();
                    }
                })
                .setNegativeButton("Отмена", null)
                .setMessage("Для доступа Вам необходимо оставить Оценку 5\u2605 в Google Play");

        AlertDialog alert = builder.create();
        alert.show();
    }


    private void showDialog(final Activity act) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act)
                .setTitle("Поддержать разработчика")
                .setPositiveButton("Оставить отзыв", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        rateApp(act);
                    }
                })
                .setNegativeButton("Отмена", null)
                .setMessage("Ваш отзыв много значит для нас. Поддержите разработку, оставьте положительный отзыв 5\u2605 на старице приложения.");

        AlertDialog alert = builder.create();
        alert.show();

    }


    /**
     * Tries the store app's market: scheme first; if no activity can handle it, falls back to the
     * store's web page in a browser. NO_HISTORY keeps the store screen off the back stack.
     */
    private static void rateApp(Activity act) {
        Uri uri = Uri.parse("market://details?id=" + act.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            act.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // если нет маркета, обычный браузер откроет
            act.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + act.getPackageName())));
        }
    }

    /**
     * The subject carries the given error text and the package name, so reports can be told apart
     * by variant.
     */
    public void sendReview(final Activity act, final String err) {

            AlertDialog.Builder builder = new AlertDialog.Builder(act)
                    .setTitle(R.string.rate_app_title_03)
                    .setPositiveButton(R.string.rate_app_ok_03, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            start_email_client(act, "Отчет об ошибке в ПДД ("+err+") APP: "+act.getPackageName(), "Кратко опишите проблему.\n");
                        }
                    })
                    .setNegativeButton(R.string.rate_app_cancel_03, null)
                    .setMessage(R.string.rate_app_text_03);

            AlertDialog alert = builder.create();
            alert.show();
    }

    public void start_email_client(Context act, String subject, String text) {
        Intent i = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to email-capable apps; if none exists, a
        // toast asks the user to write from a computer.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@support.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        i.putExtra(Intent.EXTRA_TEXT, text);
        try {
            act.startActivity(Intent.createChooser(i, "Выберите почтовый клиент..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(act, "У вас отсутствуют клиенты для отправки почты ;(. Если не сложно, отправьте с компьютера на feedback@support.example.", Toast.LENGTH_SHORT).show();
        }
    }
}
