/*
 * The base page for one question. A subclass sets current, paper_num and question_num, then calls
 * onCreateView. That call inflates the page, shows the question text, adds the question's picture
 * if an asset exists, and builds one row per answer. The answer rows and the next button send
 * their touches to the subclass's onTouch. It returns the night-mode flag so the subclass can
 * colour its own parts to match.
 */
package pdd.app.y2016;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Question page shared by the exam and the ticket pages. Answer rows get view ids 1..n in the
 * order of the current question's answers, so the subclasses find them by answer number.
 */
public abstract class frg_base extends Fragment implements View.OnTouchListener {

    /**
     * These are static, so every page shares them; each onCreateView reads them again from the
     * current activity.
     */
    protected static int WHITE, GREY, TEXT_WHITE;

    protected View view;
    /**
     * Must be set before onCreateView, which reads its text and answers straight away.
     */
    protected Question current;
    protected byte position;
    /**
     * Together with question_num, this names the picture asset: paper 7, question 3 gives
     * "pdd/7_3.jpg".
     */
    protected byte paper_num;
    protected byte question_num;
    protected TextView txt_question;
    protected TextView txt_hint;
    protected TextView txt_next;

    /**
     * Inflates and fills the page. Returns whether night colours apply.
     */
    protected boolean onCreateView(LayoutInflater inflater, ViewGroup container) {
        WHITE = Style.getColor(getActivity(), "WHITE");
        GREY = Style.getColor(getActivity(), "GREY");
        TEXT_WHITE = Style.getColor(getActivity(), "TEXT_WHITE");
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean night_mode = sPref.getBoolean("night_mode", false);

        view = inflater.inflate(R.layout.frg_base, container, false);
        if (night_mode) view.setBackgroundColor(WHITE);

        txt_question = (TextView) view.findViewById(R.id.txt_question);
        txt_question.setTextSize(TypedValue.COMPLEX_UNIT_PX, Style.getTextSize(getActivity(), R.dimen.txt_16sp));
        txt_question.setText(current.getQuestion());

        // Only questions with a picture have the asset.
        final String file = "pdd/" + paper_num + "_" + question_num + ".jpg";
        try {
            // A missing asset throws IOException, which is caught below; the image is made visible
            // only after the picture has loaded.
            InputStream is = getActivity().getAssets().open(file);
            ImageView img = (ImageView) view.findViewById(R.id.img_question);
            img.setImageDrawable(Drawable.createFromStream(is, null));
            is.close();
            img.setVisibility(View.VISIBLE);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), act_imgview.class);
                    intent.putExtra("file", file);
                    startActivity(intent);
                }
            });
        } catch (IOException e) {
            // no picture
        }

        // answers, hint and next share one text size
        final float text_size = Style.getTextSize(getActivity(), R.dimen.txt_14sp);
        LinearLayout lay_answers = (LinearLayout) view.findViewById(R.id.lay_answers);
        ArrayList<String> answers = current.getAnswers();
        for (int i = 0; i < answers.size(); i++) {
            View row = inflater.inflate(R.layout.frg_answer, lay_answers, false);
            // Ids start at 1, so the view for answer number n has id n. That matches the numbering
            // of getRight, which the tests use as a 1-based answer index.
            row.setId(i + 1);
            row.setBackgroundColor(WHITE);
            // This fragment handles the row's touches through its own onTouch.
            row.setOnTouchListener(this);
            TextView txt_number = (TextView) row.findViewById(R.id.txt_number);
            TextView txt_answer = (TextView) row.findViewById(R.id.txt_answer);
            txt_number.setText((i + 1) + ".");
            txt_answer.setText(answers.get(i));
            txt_number.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
            txt_answer.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
            if (night_mode) {
                txt_number.setTextColor(TEXT_WHITE);
                txt_answer.setTextColor(TEXT_WHITE);
            }
            lay_answers.addView(row);
        }

        txt_hint = (TextView) view.findViewById(R.id.txt_help);
        txt_hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
        txt_next = (TextView) view.findViewById(R.id.txt_next);
        txt_next.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
        txt_next.setOnTouchListener(this);
        if (night_mode) {
            final int WHITE_GREY = Style.getColor(getActivity(), "WHITE_GREY");
            txt_hint.setBackgroundColor(WHITE_GREY);
            txt_next.setBackgroundColor(WHITE_GREY);
        }
        // Subclasses use this flag to colour the views they add themselves.
        return night_mode;
    }
}
