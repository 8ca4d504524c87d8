/*
 * Models one test question: its text, comment, the 1-based index of the correct answer, and the
 * user's current answer and grading status. Answers are shuffled once after loading, and the
 * correct index is updated to match. A hidden answer is graded only when getStatus is called with
 * reset, which lets results be revealed later.
 */
package pdd.app.y2016;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

public class Question implements Serializable {

    public static enum Status {DEFAULT, CORRECT, WRONG, HIDDEN, TIMEOVER}

    /**
     * Pairs a grading status with a section number.
     */
    public static class StatusInfo {
        Status status;
        int section;

        StatusInfo(Status status, int section) {
            this.status = status;
            this.section = section;
        }
    }

    private int _id;
    private String question;
    private String comment;
    private int right;
    private int category;
    private int section;
    private ArrayList<String> answers;

    private byte paper_num;
    private byte question_num;
    private byte user_answ = 11;
    private boolean user_help = false;
    private Status status;
    /**
     * One static generator is shared by every instance to shuffle answers.
     */
    public static final Random random = new Random();


    public Question(int _id, String question, String comment, int category, int section, int right, byte paper_num, byte question_num) {
        this._id = _id;
        this.question = question;
        this.comment = comment;
        this.category = category;
        this.section = section;
        this.right = right;
        this.paper_num = paper_num;
        this.status = Status.DEFAULT;
        this.question_num = question_num;
    }

    public void setUserHelp(boolean b) {
        this.user_help = b;
    }

    public boolean getUserHelp() {
        return this.user_help;
    }

    public void setTimeOver() {
        this.status = Status.TIMEOVER;
    }


    /**
     * With hidden set, the answer is stored but grading is put off as HIDDEN; otherwise it is
     * compared with the 1-based right index at once.
     */
    public void setUserAnsw(byte answ, boolean hidden) {
        this.user_answ = answ;

        if (hidden)
            this.status = Status.HIDDEN;
        else {
            if (answ == this.right)
                this.status = Status.CORRECT;
            else
                this.status = Status.WRONG;
        }
    }

    public byte getUserAnsw() {
        return this.user_answ;
    }

    public Status getStatus() {
        return getStatus(false);
    }

    /**
     * With reset, a HIDDEN status is turned into CORRECT or WRONG permanently using the stored
     * answer; other statuses are returned unchanged.
     */
    public Status getStatus(boolean reset) {
        if (reset && this.status == Status.HIDDEN) {
            if (user_answ == this.right)
                this.status = Status.CORRECT;
            else
                this.status = Status.WRONG;
        }

        return this.status;
    }


    public int getId() {
        return this._id;
    }

    public int getSection() {
        return this.section;
    }

    public String getQuestion() {
        return this.question;
    }

    public String getComment() {
        return this.comment;
    }

    public int getRight() {
        return this.right;
    }

    public byte getPaperNumber() {
        return this.paper_num;
    }

    public byte getQuestionNumber() {
        return this.question_num;
    }


    public ArrayList<String> getAnswers() {
        return this.answers;
    }

    public void setAnswers(ArrayList<String> answers) {
        this.answers = answers;
    }


    /**
     * Marks the answer at right - 1 as correct, then builds a random order by picking and removing
     * a random remaining element each turn. The list is refilled in place, and right is set to the
     * new 1-based position of the marked answer. For example, with [A, B, C] and right 2, the
     * order C, A, B leaves right at 3.
     */
    public void reshuffle() {
        ArrayList<Answer> tmp_in = new ArrayList<>();
        ArrayList<Answer> tmp_out = new ArrayList<>();
        for (String str : this.answers) tmp_in.add(new Answer(str, false));
        tmp_in.get(right - 1).right = true;
        int len = tmp_in.size();
        for (int i = len; i > 0; i--) {
            int r = random.nextInt(i);
            Answer tmp = tmp_in.get(r);
            tmp_in.remove(r);
            tmp_out.add(tmp);
        }
        this.answers.clear();
        int pos = 0;
        for (Answer a : tmp_out) {
            this.answers.add(a.ans);
            pos++;
            if (a.right)
                this.right = pos;
        }

        tmp_in.clear();
        tmp_out.clear();
    }


    private class Answer {
        public String ans;
        public boolean right;

        public Answer(String ans, boolean right) {
            this.ans = ans;
            this.right = right;
        }
    }
}
