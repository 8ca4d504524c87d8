/*
 * Shows, on a horizontal ProgressBar, the share of a theme part answered right in the RIGHT colour
 * and the share answered wrong in the WRONG colour. setCount sets the number of questions and
 * setValue sets the two counts.
 */
package pdd.app.y2016;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.widget.ProgressBar;

/**
 * Bar of one theme part: the right answers in green, then the wrong ones in red, as shares of the
 * part's questions.
 */
public class ThemeProgress extends ProgressBar {

    public ThemeProgress(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        LayerDrawable bar = new LayerDrawable(new Drawable[]{
                new ClipDrawable(new ColorDrawable(Style.getColor(context, "WRONG")), Gravity.LEFT, ClipDrawable.HORIZONTAL),
                new ClipDrawable(new ColorDrawable(Style.getColor(context, "RIGHT")), Gravity.LEFT, ClipDrawable.HORIZONTAL)});
        // The secondary layer holds right + wrong and is drawn under the primary layer. With 3
        // right and 2 wrong out of 20, green covers up to 3/20 and the WRONG colour shows from
        // 3/20 to 5/20.
        bar.setId(0, android.R.id.secondaryProgress);
        bar.setId(1, android.R.id.progress);
        setProgressDrawable(bar);
    }

    public void setCount(int count) {
        setMax(count);
    }

    public void setValue(int right, int wrong) {
        setProgress(right);
        setSecondaryProgress(right + wrong);
    }
}
