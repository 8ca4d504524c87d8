/*
 * Shows one ticket or theme question as a page of the host act_paper, or replays an exam question
 * in review mode. A tapped answer is stored, and the rows are coloured right and wrong. The result
 * is written through the host's insertAnswerDB; a correct answer pages on after 300 ms, while a
 * wrong one opens the explanation. The explanation is HTML from the question's comment, shown in a
 * TextView whose relative links correctLinkPaths rewrites to activity-run addresses. With the exam
 * flag set, the explanation is always open and the next button is hidden.
 */
package pdd.app.y2016;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class frg_paper extends frg_base {

    // cache
    private act_paper activity;
    private final Handler handler = new Handler();
    /**
     * Static, so every instance shares these colours, which are set again in each onCreate.
     */
    private static int RIGHT, WRONG;
    private TextView txt_webView;
    /**
     * Review flag from the arguments; it keeps the explanation open and hides the next button.
     */
    private boolean exam;

    public static frg_paper newInstance(byte _position, boolean _exam) {
        final frg_paper fragment = new frg_paper();
        final Bundle args = new Bundle();
        args.putByte("position", _position);
        args.putBoolean("exam", _exam);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        RIGHT = Style.getColor(getActivity(), "RIGHT");
        WRONG = Style.getColor(getActivity(), "WRONG");

        // The fragment must be created through newInstance, which supplies position and exam, and
        // attached to an act_paper host.
        final Bundle bundle = getArguments();
        position = bundle.getByte("position");
        exam = bundle.getBoolean("exam");
        activity = (act_paper) getActivity();
        current = activity.getQuestion(position);
        paper_num = current.getPaperNumber();
        question_num = current.getQuestionNumber();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        boolean night_mode =  onCreateView(inflater, container);

        // hint
        txt_hint.setOnTouchListener(this);
        txt_next.setText(R.string.frg_paper_next);

        // webView
        txt_webView = (TextView) view.findViewById(R.id.txt_webView);
        txt_webView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Style.getTextSize(getContext(), R.dimen.txt_12sp));

        // parse the comment html
        Spanned s = Html.fromHtml(current.getComment());

        txt_webView.setLinksClickable(true);
        // LinkMovementMethod makes the link spans respond to taps.
        txt_webView.setMovementMethod(LinkMovementMethod.getInstance());
        txt_webView.setText(correctLinkPaths(s));


        if (night_mode) {
            txt_question.setTextColor(TEXT_WHITE);
            txt_next.setTextColor(TEXT_WHITE);
            txt_hint.setTextColor(TEXT_WHITE);
            txt_webView.setTextColor(TEXT_WHITE);
        }

        set_style();

        // When the page is rebuilt, the explanation reopens if help was used before, since
        // show_hint stores that in the question; in review mode it is always open.
        if (current.getUserHelp() || exam) {
            // help was pressed
            show_hint();
        }

        return view;
    }

    // html
    public Spanned correctLinkPaths(Spanned spantext) {
        // all spans of the text
        Object[] spans=spantext.getSpans(0, spantext.length(), Object.class);
        for(Object span:spans)
        {
            // span start
            int start=spantext.getSpanStart(span);
            // span end
            int end=spantext.getSpanEnd(span);
            // span flags
            int flags=spantext.getSpanFlags(span);
            // if span is URLSpan, check if new span needs to be created
            if(span instanceof URLSpan){
                URLSpan urlSpan = (URLSpan)span;
                // relative links are routed to the in-app web view
                if(!urlSpan.getURL().startsWith("http")){
                    // split off the part after '#'
                    String[] urls = urlSpan.getURL().split("#");
                    String str_url, str_hash;
                    if (urls.length > 1) {
                        str_url = urls[0];
                        str_hash = urls[1];
                    } else {
                        str_url = urlSpan.getURL();
                        str_hash = "";
                    }
                    if (urlSpan.getURL().startsWith("/")) {
                        urlSpan = new URLSpan("activity-run://WebViewHost?url=" + str_url + "&hash=" + str_hash);
                    } else {
                        urlSpan = new URLSpan("activity-run://WebViewHost?url=" + str_url + "&hash=" + str_hash);
                    }
                }
                // replace span
                ((Spannable)spantext).removeSpan(span);
                ((Spannable)spantext).setSpan(urlSpan, start, end, flags);
            }
        }
        return spantext;
    }

    // show hint
    private void show_hint() {
        // Storing the help flag lets onCreateView reopen the explanation when the page is
        // recreated.
        current.setUserHelp(true);
        txt_hint.setVisibility(View.GONE);
        txt_next.setVisibility(View.VISIBLE);
        txt_webView.setVisibility(View.VISIBLE);
        if (exam) {
            // In review the next button stays hidden; INVISIBLE, unlike GONE, keeps its space in
            // the layout.
            txt_next.setVisibility(View.INVISIBLE);
        }
    }

    // set style page
    private void set_style() {
        // Unanswered and timed-out questions keep the plain look.
        if (current.getStatus() == Question.Status.DEFAULT || current.getStatus() == Question.Status.TIMEOVER) {
            return;
        }

        // Answer rows have view ids equal to answer numbers, and each contains txt_number and
        // txt_answer children that turn white on a coloured background.
        View v1 = view.findViewById(current.getUserAnsw());
        TextView tv11 = (TextView) v1.findViewById(R.id.txt_number);
        TextView tv12 = (TextView) v1.findViewById(R.id.txt_answer);
        tv11.setTextColor(WHITE);
        tv12.setTextColor(WHITE);
        activity.setTabsStatus(position);
        if (current.getStatus() == Question.Status.CORRECT) {
            v1.setBackgroundColor(RIGHT);
        } else {
            // A wrong answer also paints the correct row and opens the explanation.
            View v2 = view.findViewById(current.getRight());
            TextView tv21 = (TextView) v2.findViewById(R.id.txt_number);
            TextView tv22 = (TextView) v2.findViewById(R.id.txt_answer);
            v1.setBackgroundColor(WRONG);
            v2.setBackgroundColor(RIGHT);
            tv21.setTextColor(WHITE);
            tv22.setTextColor(WHITE);
            show_hint();
        }
    }

    // <------------------ start onTouch ----------------->
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        // Once the question is answered, touches on answer rows (ids below 10) are left
        // unconsumed, so the choice cannot change; other buttons keep working.
        if (id < 10 && current.getStatus() != Question.Status.DEFAULT) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setBackgroundColor(GREY);
                break;
            case MotionEvent.ACTION_UP:
                v.setBackgroundColor(WHITE);
                if (id < 10) {
                    if (current.getStatus() == Question.Status.DEFAULT) {
                        // save user answer and compare with correct
                        current.setUserAnsw((byte) id, false);
                        // style
                        set_style();
                        // correct answer
                        if (current.getStatus() == Question.Status.CORRECT) {
                            // set_style above reads the status that setUserAnsw has just computed.
                            // The result is stored per paper and question number through the host:
                            // 1 for correct, 0 for wrong, and a wrong answer waits for the next
                            // button.
                            activity.insertAnswerDB(current.getPaperNumber(), current.getQuestionNumber(), 1);
                            // go to the next question after a short delay
                            handler.postDelayed(toNext, 300);
                        } else {
                            activity.insertAnswerDB(current.getPaperNumber(), current.getQuestionNumber(), 0);
                        }
                    }

                } else {
                    switch (id) {
                        // show hint
                        case R.id.txt_help:
                            show_hint();
                            break;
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
        return true;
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
