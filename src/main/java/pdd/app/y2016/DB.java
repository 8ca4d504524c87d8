/*
 * Stores the driving-test question bank and the user's answer history in a local SQLite database,
 * built from a bundled SQL asset when it is created or its version changes. Question sets for
 * exams, single papers, themes and the hard-question list are chosen by id or by filter, and all
 * of them go through select_query, which turns rows into shuffled Question objects. Exam picks use
 * the shared fields quest, map_quest and tmp, so select_exam must run before select_exam_five.
 * Answers are upserted per paper and question number, and two methods fold them into per-paper and
 * per-theme correct/wrong counts.
 */
package pdd.app.y2016;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class DB {

    private static final String DB_NAME = "pdd.db";
    private static final String SQL_NAME = "pdd.sql";

    private static final String TABLE_QUESTIONS = "questions";
    private static final String TABLE_ANSWERS = "answers";

    private static final int DB_VERSION = 9;

    /**
     * Opened writable once in the constructor and used by every query for the object's lifetime.
     */
    private SQLiteDatabase mDataBase;
// въебываем переменные для строк БД
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_PAPER = "paper";
    private static final String COLUMN_NUM = "num";
    private static final String COLUMN_TEXT = "text";
    private static final String COLUMN_HINT = "hint";
    private static final String COLUMN_CATEGORY = "category";
    private static final String COLUMN_SECTION = "section";
    private static final String COLUMN_RIGHT = "right";
    private static final String COLUMN_ANSWERS = "answers";

    private Context context;
    private static DB mInstance = null;

    /**
     * Opening the database here runs onCreate or onUpgrade synchronously on the first call for a
     * new install or a changed DB_VERSION.
     */
    public DB(Context context) {
        this.context = context;
        my_helper mOpenHelper = new my_helper();
        mDataBase = mOpenHelper.getWritableDatabase();
    }

    /**
     * Lazily creates a single shared instance; it keeps the application context, not the caller's,
     * so it is not tied to one screen's lifetime.
     */
    public static DB getInstance(Context context) {
        if (mInstance == null)
            mInstance = new DB(context.getApplicationContext());
        return mInstance;
    }

    /**
     * Keeps at most one answers row per (paper, num) pair: if the lookup finds a row only right is
     * updated, otherwise a new row holding all three values is inserted. A right of 0 is counted
     * as wrong by both stat methods, and any other value as correct.
     */
    public void insert_answer(int right, int paper, int num) {
        Cursor mCursor = mDataBase.query(TABLE_ANSWERS, null, COLUMN_PAPER + " = ? AND " + COLUMN_NUM + " = ?", new String[]{String.valueOf(paper), String.valueOf(num)}, null, null, null);
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_RIGHT, right);
        if (mCursor.getCount() > 0) {
            mDataBase.update(TABLE_ANSWERS, cv, COLUMN_PAPER + " = ? AND " + COLUMN_NUM + " = ?", new String[]{String.valueOf(paper), String.valueOf(num)});
        } else {
            cv.put(COLUMN_PAPER, paper);
            cv.put(COLUMN_NUM, num);
            mDataBase.insert(TABLE_ANSWERS, null, cv);
        }
        mCursor.close();
    }

    public void clear_history() {
        mDataBase.delete(TABLE_ANSWERS, null, null);
    }

    /**
     * Returns [category-1][part][0 = correct, 1 = wrong] counts, where each theme is cut into
     * parts of 20 questions in row order.
     */
    public int[][][] get_theme_answers_stat() {

        int[][][] stat = new int[28][10][2];
        // The LEFT JOIN keeps unanswered questions as rows with -1, so they still advance the
        // counters and parts stay 20 questions long even when only some questions are answered.
        Cursor mCursor = mDataBase.rawQuery("SELECT IFNULL(`a`.`right`, -1),`q`.`category` FROM `questions` `q` LEFT JOIN `answers` `a` ON `q`.`paper` = `a`.`paper` AND `q`.`num` = `a`.`num` ORDER BY `q`.`category`", new String[]{});
        mCursor.moveToFirst();
        if (mCursor.getCount() > 0) {
            int right, category, old_category = 1, part = 0, num_in_part = 0;
            do {
                right = mCursor.getInt(0);
                category = mCursor.getInt(1) - 1;

                // по 20 вопросов в каждой части темы
                if (old_category != category) part = num_in_part = 0;
                // Worked example: the 45th row of one category reaches num_in_part 21 and then 41,
                // each time resetting to 1 and incrementing part, so it lands in part 2 at
                // position 5.
                if (++num_in_part > 20) {
                    num_in_part = 1;
                    part++;
                }

                if (right != -1) {
                    if (right == 0)
                        stat[category][part][1]++;
                    else
                        stat[category][part][0]++;
                }
                old_category = category;

            }
            while (mCursor.moveToNext());
        }
        mCursor.close();
        return stat;
    }

    /**
     * Returns [paper-1][0 = correct, 1 = wrong] counts for up to 40 papers, reading only the
     * answers table.
     */
    public int[][] get_answers_stat() {

        int[][] stat = new int[40][2];
        Cursor mCursor = mDataBase.query(TABLE_ANSWERS, new String[]{
                        COLUMN_PAPER,
                        COLUMN_RIGHT
                }, null, null, null, null, null
        );
        final int IND_PAPER = mCursor.getColumnIndex(COLUMN_PAPER);
        final int IND_RIGHT = mCursor.getColumnIndex(COLUMN_RIGHT);

        int right, paper;
        mCursor.moveToFirst();
        if (mCursor.getCount() > 0) {
            do {
                right = mCursor.getInt(IND_RIGHT);
                paper = mCursor.getInt(IND_PAPER) - 1;
                if (right == 0)
                    stat[paper][1]++;
                else
                    stat[paper][0]++;
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        return stat;
    }

    /**
     * quest holds four id groups for an exam draw; map_quest holds the ids still allowed for an
     * extra five; tmp is the working list that mCursorGet draws from.
     */
    private ArrayList<ArrayList<Integer>> quest = new ArrayList<>();
    private HashMap<Integer, Integer> map_quest = new HashMap<>();
    private ArrayList<Integer> tmp = new ArrayList<>();

    /**
     * Draws 5 ids at random from each of the four quest groups (20 ids), or, when section is true,
     * 5 ids from map_quest only, since setting i to 4 ends the outer loop after one pass. Each
     * drawn id is removed from its list, so no id is picked twice in one draw and the quest groups
     * shrink.
     */
    private Cursor mCursorGet(boolean section) {
        ArrayList<Integer> rand_list = new ArrayList<>();
        ///// генерим список айдишников

        for (int i = 0; i < 4; i++) {

            if (!section) {
                tmp = quest.get(i);
            } else {
                tmp.clear();
                for (Integer value : map_quest.values()) {
                    tmp.add(value);
                }
                i = 4;
            }
            for (int j = 0; j < 5; j++) {

                Random rand = new Random();
                int r = rand.nextInt(tmp.size());
                rand_list.add(tmp.get(r));
                tmp.remove(r);
            }
        }

        ////// запрос к базе
        String sql_in = TextUtils.join(",", rand_list);
        // Rows come back ordered by the section column, so the five questions from each group sit
        // next to each other; select_exam_five relies on this to find a section's questions by
        // list index.
        Cursor mCursor = mDataBase.rawQuery("SELECT * FROM `" + TABLE_QUESTIONS + "` WHERE `" + COLUMN_ID + "` IN (" + sql_in + ") ORDER BY `" + COLUMN_SECTION + "`", null);
        return mCursor;
    }

    /**
     * Splits ids 1 to 800 into four groups by position within each 20-question paper: (i % 20) % 5
     * == 0 at offsets 0, 5, 10 and 15 moves to the next group. For example, ids 1-5, 21-25, 41-45
     * and so on form group 0, and ids 16-20 form group 3, with 200 ids per group.
     */
    public ArrayList<Question> select_exam() {
        quest.clear();
        for (int i = 0; i < 4; i++) quest.add(new ArrayList<Integer>());
        /// делим вопросы на 4 группы по поинтам из правил ПДД

        int section = -1;
        for (int i = 0; i < 800; i++) {
            if ((i % 20) % 5 == 0) {
                section++;
                if (section > 3) section = 0;
                tmp = quest.get(section);
            }
            tmp.add(i + 1);
        }

        Cursor mCursor = mCursorGet(false);
        return select_query(mCursor);

    }

    ///// добавляем 5 вопросов из того же раздела, исключая уже выбранные
    public void select_exam_five(ArrayList<Question> questions, int section) {
        map_quest.clear();
        for (int i = 0; i < 40; i++) {
            for (int j = 1; j < 6; j++) {
                int t_id = section * 5 + j + i * 20;
                map_quest.put(t_id, t_id);
            }
        }
        for (int i = 5 * section; i < 5 * (section + 1); i++) {
            int t_id = questions.get(i).getId();
            map_quest.remove(t_id);
        }
        Cursor mCursor = mCursorGet(true);
        ArrayList<Question> five = select_query(mCursor);
        for (Question q : five)
            questions.add(q);

    }

    ////// выборка топ100 самых сложных
    public ArrayList<Question> select_top(Context c) {
        Cursor mCursor = null;
        String json = null;
        try {
            InputStream is = c.getAssets().open("top100.json");

            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
            //берем айди из файлика

            try {
                JSONArray top100 = new JSONArray(json);
                String sql_in = top100.toString().replace("[", "").replace("]", "");
                mCursor = mDataBase.rawQuery("SELECT * FROM `questions` WHERE `_id` IN (" + sql_in + ") ", null);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return select_query(mCursor);

    }


    /**
     * Selects every question stored under the given paper number, in table order.
     */
    public ArrayList<Question> select_paper(byte paper) {
        Cursor mCursor = mDataBase.query(TABLE_QUESTIONS, null, COLUMN_PAPER + " = ?", new String[]{String.valueOf(paper)}, null, null, null);
        return select_query(mCursor);
    }

    /**
     * Uses the SQLite LIMIT "offset,count" form: part 2 gives "20,20", meaning questions 21-40 of
     * that category; part counts from 1.
     */
    public ArrayList<Question> select_theme(String categoty, String _part) {
        int part = Integer.parseInt(_part);
        String l1 = String.valueOf((part - 1) * 20);
        String l2 = String.valueOf(20);
        Cursor mCursor = mDataBase.query(TABLE_QUESTIONS, null, COLUMN_CATEGORY + " = ?", new String[]{categoty}, null, null, COLUMN_CATEGORY, l1 + "," + l2);
        return select_query(mCursor);
    }

    /**
     * Builds one Question per cursor row and closes the cursor. The cursor position equals the
     * list index because every row adds exactly one element. Answers must be set before reshuffle,
     * since reshuffle reads them and remaps the 1-based right index.
     */
    private ArrayList<Question> select_query(Cursor mCursor) {
        ArrayList<Question> questions = new ArrayList<Question>();

        final int IND_ID = mCursor.getColumnIndex(COLUMN_ID);
        final int IND_TEXT = mCursor.getColumnIndex(COLUMN_TEXT);
        final int IND_HINT = mCursor.getColumnIndex(COLUMN_HINT);
        final int IND_CATEGORY = mCursor.getColumnIndex(COLUMN_CATEGORY);
        final int IND_SECTION = mCursor.getColumnIndex(COLUMN_SECTION);
        final int IND_RIGHT = mCursor.getColumnIndex(COLUMN_RIGHT);
        final int IND_ANSWERS = mCursor.getColumnIndex(COLUMN_ANSWERS);
        final int IND_PAPER = mCursor.getColumnIndex(COLUMN_PAPER);
        final int IND_NUM = mCursor.getColumnIndex(COLUMN_NUM);

        mCursor.moveToFirst();

        int pos;
        do {
            pos = mCursor.getPosition();
            questions.add(
                    new Question(
                            mCursor.getInt(IND_ID),
                            mCursor.getString(IND_TEXT),
                            mCursor.getString(IND_HINT),
                            mCursor.getInt(IND_CATEGORY),
                            mCursor.getInt(IND_SECTION),
                            mCursor.getInt(IND_RIGHT),
                            (byte) mCursor.getInt(IND_PAPER),
                            (byte) mCursor.getInt(IND_NUM)
                    )

            );

            questions.get(pos).setAnswers(
                    JsonParser.readStringArr(mCursor.getString(IND_ANSWERS))
            );
            questions.get(pos).reshuffle();

        } while (mCursor.moveToNext());

        mCursor.close();
        return questions;
    }

    /**
     * Creates and upgrades the schema. Each line of the SQL asset is run as one statement, so the
     * asset must hold exactly one statement per line.
     */
    private class my_helper extends SQLiteOpenHelper {


        public my_helper() {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d("TEST123", "onCreate");
            // The right column of questions is TEXT while answers.right is INTEGER; select_query
            // reads both through getInt.
            String query = "CREATE TABLE " + TABLE_QUESTIONS + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_PAPER + " INTEGER, " + COLUMN_NUM + " INTEGER, " + COLUMN_TEXT + " TEXT, " + COLUMN_HINT + " TEXT, " + COLUMN_CATEGORY + " INTEGER, " + COLUMN_SECTION + " INTEGER, " + COLUMN_RIGHT + " TEXT, " + COLUMN_ANSWERS + " TEXT); ";
            db.execSQL(query);


            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(SQL_NAME)));
                while ((query = reader.readLine()) != null) {
                    db.execSQL(query);
                }
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            query = "CREATE TABLE " + TABLE_ANSWERS + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_PAPER + " INTEGER, " + COLUMN_NUM + " INTEGER, " + COLUMN_RIGHT + " INTEGER); ";
            db.execSQL(query);

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d("TEST123", "onUpgrade");
            // Only the questions table is rebuilt from the asset, so the user's answers table
            // survives a version change.
            String query = "DROP TABLE " + TABLE_QUESTIONS;
            db.execSQL(query);
            query = "CREATE TABLE " + TABLE_QUESTIONS + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_PAPER + " INTEGER, " + COLUMN_NUM + " INTEGER, " + COLUMN_TEXT + " TEXT, " + COLUMN_HINT + " TEXT, " + COLUMN_CATEGORY + " INTEGER, " + COLUMN_SECTION + " INTEGER, " + COLUMN_RIGHT + " TEXT, " + COLUMN_ANSWERS + " TEXT); ";
            db.execSQL(query);

            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(SQL_NAME)));
                while ((query = reader.readLine()) != null) {
                    db.execSQL(query);
                }
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A lower version number is handled the same way as an upgrade, by rebuilding the
            // question bank.
            onUpgrade(db, oldVersion, newVersion);
        }
    }
}
