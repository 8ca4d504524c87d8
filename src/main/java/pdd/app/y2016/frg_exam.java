/*
 * Shows one exam question as a page of the host act_exam. newInstance stores the page position in
 * the arguments, and onCreate uses it to fetch the question from the host. A tap on an answer
 * records it without showing whether it is right, hands the question back to the host, marks the
 * chosen row and pages on after a delay. The next button pages on at once.
 */
package pdd.app.y2016;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class frg_exam extends frg_base {

    // cache
    private act_exam activity;
    private final Handler handler = new Handler();
    /**
     * Static, so every instance shares this colour, which is set again in each onCreate.
     */
    private static int HIDDEN;

    public static frg_exam newInstance(byte _position) {
        final frg_exam fragment = new frg_exam();
        final Bundle args = new Bundle();
        args.putByte("position", _position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        HIDDEN = Style.getColor(getActivity(), "HIDDEN");

        // The fragment must be created through newInstance, which supplies the position, and
        // attached to an act_exam host.
        position = getArguments().getByte("position");
        activity = (act_exam) getActivity();
        current = activity.getQuestion(position);
        paper_num = current.getPaperNumber();
        question_num = current.getQuestionNumber();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class builds the page and reports whether night mode is on.
        boolean night_mode =  onCreateView(inflater, container);

        // hint
        txt_hint.setVisibility(View.GONE);
        txt_next.setVisibility(View.VISIBLE);
        txt_next.setText(R.string.frg_exam_next);

        if (night_mode) {
            txt_question.setTextColor(TEXT_WHITE);
            txt_next.setTextColor(TEXT_WHITE);
        }

        set_style();

        return view;
    }

    private void set_style() {
        // An answered question gets its chosen row tinted in the neutral HIDDEN colour instead of
        // right or wrong colours. Answer rows have view ids equal to answer numbers, so the stored
        // answer finds its row.
        if (current.getStatus() != Question.Status.DEFAULT && current.getStatus() != Question.Status.TIMEOVER) {
            final View v1 = view.findViewById(current.getUserAnsw());
            activity.setTabsStatus(position);
            v1.setBackgroundColor(HIDDEN);
        }
    }

    // <------------------ start onTouch ----------------->
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean consumed = true;
        int id = v.getId();
        // Ids below 10 are answer rows; once the question is answered, their touches are left
        // unconsumed, so the answer cannot be changed.
        if (id < 10 && current.getStatus() != Question.Status.DEFAULT) {
            consumed = false;
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setBackgroundColor(GREY);
                    break;
                case MotionEvent.ACTION_UP:
                    v.setBackgroundColor(WHITE);
                    if (id < 10) {
                        if (current.getStatus() == Question.Status.DEFAULT) {
                            // save user answer and compare with correct answer
                            current.setUserAnsw((byte) id, true);
                            // The host receives the updated question before set_style marks the
                            // row and the delayed page turn starts.
                            activity.setUserAnsw(current);
                            set_style();

                            // go to the next question after a short delay
                            // The 200 ms delay lets the grey marking be seen before paging on.
                            handler.postDelayed(toNext, 200);
                        }

                    } else {
                        switch (id) {
                            // next question
                            case R.id.txt_next:
                                // A pending advance would page on a second time.
                                handler.removeCallbacks(toNext);
                                activity.toNext();
                                break;
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    v.setBackgroundColor(WHITE);
                    break;
            }
        }
        return consumed;
    }
    // <------------------ end onTouch ----------------->

    @Override
    public void onDestroy() {
        // Drops a pending advance so toNext is not called on the host after this page is
        // destroyed.
        handler.removeCallbacks(toNext);
        super.onDestroy();
    }

    // go to the next question
    final Runnable toNext = new Runnable() {
        @Override
        public void run() {
            activity.toNext();
        }
    };
}
