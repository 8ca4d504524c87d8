/*
 * Shows one numbered tab per page of a ViewPager in a sideways-scrolling row and keeps the tabs in
 * step with the pager. setViewPager stores the pager, listens for page changes and builds the tabs
 * through notifyDataSetChanged, which needs the pager to be set first. setStatus repaints a single
 * tab's background from its status and section. selectTab recolours the tab texts and scrolls the
 * chosen tab towards the centre, and onDraw draws a thin underline under the whole row plus a
 * thicker bar under the current page's tab.
 */
package pdd.app.y2016;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Numbered tabs over the question pages, one per page, in a row that scrolls sideways. A tab shows
 * its question's status by its colour and its section by its border; the current page's tab is
 * underlined and kept in view.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Child index equals page position; setStatus, selectTab and onDraw all look tabs up by that
     * index.
     */
    private final LinearLayout tabsContainer;
    /**
     * Shared by both bars in onDraw, so its colour is set again before each rectangle.
     */
    private final Paint paint = new Paint();
    /**
     * Stays null until setViewPager runs; onDraw allows for that, but notifyDataSetChanged does
     * not.
     */
    private ViewPager pager;
    /**
     * Pixels per dp, so the 40 dp minimum width, 2 dp border, 1 dp underline and 3 dp indicator
     * all scale with the screen.
     */
    private final float density = getResources().getDisplayMetrics().density;
    private final int indicatorColor, underlineColor, tabDefaultTextColor, tabActiveTextColor, tabPressedColor;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // A ViewGroup skips its own onDraw by default; without this line neither bar would be
        // drawn.
        setWillNotDraw(false);
        indicatorColor = Style.getColor(context, "indicatorColor");
        underlineColor = Style.getColor(context, "underlineColor");
        tabDefaultTextColor = Style.getColor(context, "tabDefaultTextColor");
        tabActiveTextColor = Style.getColor(context, "tabActiveTextColor");
        tabPressedColor = Style.getColor(context, "background_tab_pressed");
        tabsContainer = new LinearLayout(context);
        // Because the width wraps its content, the row can grow wider than the strip, and that is
        // what lets it scroll.
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The tabs follow the pager's adapter; the callers apply the questions' statuses through
     * setStatus.
     */
    public void setViewPager(ViewPager pager, ArrayList<Question> questions) {
        this.pager = pager;
        // Swipes as well as taps move the highlight and the scroll position.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        // Rebuilding the row drops every status set earlier, so callers must apply the statuses
        // again afterwards.
        tabsContainer.removeAllViews();
        int count = pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            // A final copy is made so that each click listener keeps its own page index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setMinWidth((int) (40 * density));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            // Each new tab starts in the default colour with no border until a caller gives it a
            // status.
            setStatus(i, Question.Status.DEFAULT, 0);
        }
        // Runs only after all the tabs exist, so the current page's tab can be found.
        selectTab(pager.getCurrentItem());
    }

    public void setStatus(int position, Question.Status status, int section) {
        String key;
        // WRONG and TIMEOVER share one colour; any status not listed here falls back to the
        // default colour.
        switch (status) {
            case CORRECT: key = "statusCorrectColor"; break;
            case WRONG:
            case TIMEOVER: key = "statusWrongColor"; break;
            case HIDDEN: key = "statusHiddenColor"; break;
            default: key = "statusDefaultColor";
        }
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Style.getColor(getContext(), key));
        // A section of 0 or less gets no border; section 2, for example, reads the colour
        // "statusSection2Color".
        if (section > 0) {
            shape.setStroke((int) (2 * density), Style.getColor(getContext(), "statusSection" + section + "Color"));
        }
        StateListDrawable background = new StateListDrawable();
        // A StateListDrawable uses the first state that matches. The empty state matches
        // everything, so it must come last, or the pressed colour would never show.
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(tabPressedColor));
        background.addState(new int[]{}, shape);
        // The position must be an existing tab; otherwise getChildAt returns null and this line
        // throws.
        tabsContainer.getChildAt(position).setBackgroundDrawable(background);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(i == position ? tabActiveTextColor : tabDefaultTextColor);
        }
        View tab = tabsContainer.getChildAt(position);
        // Scrolls so the tab sits centred. For a tab with left 400 and width 100 in a 300-wide
        // strip, the target is 400 - (300 - 100) / 2 = 300. Targets beyond either end are clamped
        // by the scroll view.
        if (tab != null) smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        // Redraws so onDraw moves the indicator to the new tab.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        paint.setColor(underlineColor);
        canvas.drawRect(0, height - density, tabsContainer.getWidth(), height, paint);
        // Passing -1 when there is no pager makes getChildAt return null, so only the underline is
        // drawn.
        View tab = tabsContainer.getChildAt(pager == null ? -1 : pager.getCurrentItem());
        if (tab != null) {
            paint.setColor(indicatorColor);
            canvas.drawRect(tab.getLeft(), height - 3 * density, tab.getRight(), height, paint);
        }
    }
}
