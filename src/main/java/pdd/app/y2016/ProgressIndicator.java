/*
 * A round TextView for the ticket list that shows its ticket number on the first line and the
 * right and wrong counts below it. Each count is given its own colour. setValue rebuilds the whole
 * text on each call: for ticket 12, setValue(1, 0) gives "12\n1 0", with "1" in the RIGHT colour.
 */
package pdd.app.y2016;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Round button of the ticket list: the ticket number over the counts of right and wrong answers.
 */
public class ProgressIndicator extends TextView {

    private final int number;
    /**
     * Read once in the constructor and reused by every setValue call.
     */
    private final int RIGHT, WRONG;

    public ProgressIndicator(Context context, int number) {
        super(context);
        this.number = number;
        RIGHT = Style.getColor(context, "RIGHT");
        WRONG = Style.getColor(context, "WRONG");
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, Style.getTextSize(context, R.dimen.txt_12sp));
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Style.getColor(context, "WHITE_GREY"));
        circle.setStroke(2, Style.getColor(context, "GREY"));
        setBackgroundDrawable(circle);
        // In night mode only the number line keeps the plain text colour, and it is switched to
        // white here.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("night_mode", false)) {
            setTextColor(Style.getColor(context, "TEXT_WHITE"));
        }
        // Shows zero counts until the caller supplies real ones.
        setValue(0, 0);
    }

    public void setValue(int right, int wrong) {
        SpannableStringBuilder text = new SpannableStringBuilder(number + "\n");
        append(text, String.valueOf(right), RIGHT);
        text.append(" ");
        append(text, String.valueOf(wrong), WRONG);
        setText(text);
    }

    private void append(SpannableStringBuilder text, String part, int color) {
        int start = text.length();
        text.append(part);
        // The span is exclusive at both ends, so text appended later, such as the separating
        // space, does not take on this colour.
        text.setSpan(new ForegroundColorSpan(color), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public byte getByte() {
        // The cast keeps only the low 8 bits, so numbers above 127 come back negative.
        return (byte) number;
    }
}
