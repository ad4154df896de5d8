/*
 * Wraps one shared SQLiteDatabase handle, opened through AppData, as a process-wide singleton that
 * screens use for local reads and writes. Inserts build ContentValues from their arguments.
 * Queries either return a raw Cursor for the caller to close, or copy values out and close the
 * cursor themselves. Updates are mostly keyed by test id and user id. The tests_sheet table holds
 * per-sheet upload_status and proceeded flags that several methods set and count to follow an
 * answer-sheet upload. The subjective_test_temp_sheets and objective_test_list tables hold
 * Gson-serialized lists. Nearly every method goes through the db field, so getInstance, or open(),
 * must run first.
 */
package com.TalviMex.android.TCY_K12.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.TalviMex.android.TCY_K12.model.SelectMainCatSingleHandler;
import com.TalviMex.android.TCY_K12.model.SubjectHandler;
import com.TalviMex.android.TCY_K12.model.SubmitHandler;
import com.TalviMex.android.TCY_K12.model.UploadSheetBean;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DBHelper {
    /**
     * Process-wide instance created lazily by getInstance and reused by every later caller.
     */
    public static DBHelper db_helper;
    /**
     * Live database handle set by open(). insertSaveTestImages, updateSaveTestImages and
     * getSaveTestImages also reassign it with a fresh writable handle, so all methods share
     * whichever handle was stored last.
     */
    private SQLiteDatabase db;
    private final AppData dbHelper;
    private final Context context;
    /**
     * Holds the row count from the most recent getFullCount call. It is static, so the value is
     * shared across instances and overwritten on each count.
     */
    public static int no;

    /**
     * Builds and opens the singleton on the first call only. Later calls ignore their context
     * argument and return the existing instance. An IllegalStateException during creation is
     * swallowed, and the method then returns whatever db_helper holds at that point.
     */
    public static DBHelper getInstance(Context context) {
        try {
            if (db_helper == null) {
                db_helper = new DBHelper(context);
                db_helper.open();
            }
        } catch (IllegalStateException e) {
        }
        return db_helper;
    }

    /**
     * Only prepares AppData with the file name k12.db and schema version 13. No database is opened
     * until open() runs.
     */
    public DBHelper(Context _context) {
        context = _context;
        dbHelper = new AppData(context, "k12.db", null,
                13);
    }

    /**
     * Requires open() to have run first, because db is otherwise null and isOpen() would throw.
     */
    public void close() {

        if (db.isOpen()) {
            db.close();
        }
    }

    /**
     * Prefers a writable handle. If obtaining it throws for any reason, it falls back to a
     * read-only handle, and later inserts or updates through that handle will then fail.
     */
    public void open() throws SQLiteException {
        try {
            db = dbHelper.getWritableDatabase();
        } catch (Exception e) {
            db = dbHelper.getReadableDatabase();
        }
    }

    /**
     * Deletes matching rows and lets any exception reach the caller. deleteTable does the same
     * delete but silences failures.
     */
    public void deleteRecords(String table, String strWhrClause,
                              String[] asSelArgs) {

        db.delete(table, strWhrClause, asSelArgs);

    }

    /**
     * A null where-clause empties the whole table. Exceptions are swallowed, so the caller cannot
     * tell whether rows were removed.
     */
    public void deleteTable(String table, String strWhrClause,
                            String[] asSelArgs) {
        try {
            db.delete(table, strWhrClause, asSelArgs);
        } catch (Exception e) {
        }
    }

    /**
     * The first five arguments are stored in order as user_id, username, password, device_id and
     * user_type. strSix is not written to any column.
     */
    public void insertUserReco(String strOne, String strTwo, String strThr, String strFou, String strFiv, String strSix) {
        try {
            ContentValues rowLinks = new ContentValues();
            rowLinks.put("user_id", strOne);
            rowLinks.put("username", strTwo);
            rowLinks.put("password", strThr);
            rowLinks.put("device_id", strFou);
            rowLinks.put("user_type", strFiv);

            db.insert("user_recognition_id", null, rowLinks);
        } catch (Exception e) {
        }
    }

    /**
     * Adds one subject row. Failures are swallowed, and insert reports errors only through its
     * discarded return value.
     */
    public void insertSubjectReco(String subId, String subName) {
        try {
            ContentValues rowLinks = new ContentValues();
            rowLinks.put("subject_id", subId);
            rowLinks.put("subject_name", subName);

            db.insert("subject_table", null, rowLinks);
        } catch (Exception e) {
        }
    }

    public void insertClassReco(String subName) {
        try {
            ContentValues rowLinks = new ContentValues();
            rowLinks.put("class_name", subName);

            db.insert("class_table", null, rowLinks);
        } catch (Exception e) {
        }
    }

    /**
     * subName is stored in the subject_id column, so this row links a class to a subject id rather
     * than a name.
     */
    public void insertClassSubReco(String classId, String subName) {
        try {
            ContentValues rowLinks = new ContentValues();
            rowLinks.put("class_id", classId);
            rowLinks.put("subject_id", subName);

            db.insert("class_sub_table", null, rowLinks);
        } catch (Exception e) {
        }
    }

    /**
     * Left join keeps every class_sub_table row for the class, so a subject id with no
     * subject_table match comes back with a null name. Returns null if the query throws. The
     * caller owns and must close the cursor.
     */
    public Cursor getSubjectNames(String classId) {
        Cursor csrSubNames = null;
        try {
            csrSubNames = db.rawQuery("SELECT a.subject_id, b.subject_name FROM class_sub_table AS A LEFT JOIN subject_table AS b ON a.subject_id = b.subject_id WHERE a.class_id = ?", new String[]{classId});
        } catch (Exception e) {

        }
        return csrSubNames;
    }

    /**
     * Logs the full JSON before inserting, then stores only test id, JSON and user id. Any other
     * test_json columns are left at their defaults.
     */
    public void insertTestJson(String testId, String jsonString, String user_id) {
        CommonUtilities._Log(CommonUtilities.logs.e, "testid ", testId + " user_id " + user_id + " testJson " + jsonString);
        try {
            ContentValues rowLinks = new ContentValues();
            rowLinks.put("test_id", testId);
            rowLinks.put("Jsonstring", jsonString);
            rowLinks.put("user_id", user_id);

            db.insert("test_json", null, rowLinks);
        } catch (Exception e) {

        }
    }

    /**
     * Fuller overload of insertTestJson. The category argument is written into the time column,
     * and main_cat_id is stored alongside the resume and start state.
     */
    public void insertTestJson(String user_id, String testId, String jsonString, int isMock, int language, String testName, int totalQuestions, String category, long resumeTime, int testStarted, String main_cat_id) {
        try {
            ContentValues rowLinks = new ContentValues();
            rowLinks.put("test_id", testId);
            rowLinks.put("user_id", user_id);
            rowLinks.put("Jsonstring", jsonString);
            rowLinks.put("isMock", isMock);
            rowLinks.put("language", language);
            rowLinks.put("test_name", testName);
            rowLinks.put("totalquestions", totalQuestions);
            rowLinks.put("time", category);
            rowLinks.put("resume_time", resumeTime);
            rowLinks.put("test_started", testStarted);

            rowLinks.put("main_cat_id", main_cat_id);

            db.insert("test_json", null, rowLinks);
        } catch (Exception e) {

        }
    }

    /**
     * Records one answer-sheet image path per call. sheetNum distinguishes multiple sheets of the
     * same test.
     */
    public void insertTestImages(String user_id, String testId, String imagePath, int sheetNum, String type) {
        try {
            ContentValues rowLinks = new ContentValues();
            rowLinks.put("user_id", user_id);
            rowLinks.put("test_id", testId);
            rowLinks.put("imagepath", imagePath);
            rowLinks.put("sheet_no", sheetNum);
            rowLinks.put("user_type", type);
            db.insert("testimages", null, rowLinks);
        } catch (Exception e) {
        }
    }

    /**
     * Re-acquires a writable handle into the shared db field before inserting. Any later method
     * therefore also uses this handle.
     */
    public void insertSaveTestImages(String user_id, String test_id, String location) {
        db = dbHelper.getWritableDatabase();
        try {
            ContentValues rowLinks = new ContentValues();
            rowLinks.put("user_id", user_id);
            rowLinks.put("test_id", test_id);
            rowLinks.put("imagepath", location);
            db.insert("savetestimages", null, rowLinks);
        } catch (Exception e) {

        }
    }

    /**
     * Only imagepath is changed. The user_id and test_id arguments are not used to pick rows;
     * strWhrClause and asSelArgs alone decide which rows are updated.
     */
    public void updateSaveTestImages(String user_id, String test_id,
                                     String location, String strWhrClause, String[] asSelArgs) {
        db = dbHelper.getWritableDatabase();
        try {
            ContentValues cnvFields = new ContentValues();
            cnvFields.put("imagepath", location);
            db.update("savetestimages", cnvFields, strWhrClause, asSelArgs);
        } catch (Exception e) {
        }
    }

    /**
     * Appends one report row per call with no duplicate check. getLastTtaken later reads the
     * newest row by descending id.
     */
    public void insertMyReportRecord(String user_id,String test_name,String date,String total_score,String total_marks,String class_name,String ttaken,String subjectId,String reportLink,String answersheetLink,int reportType){
        try{
            ContentValues rowLinks = new ContentValues();
            rowLinks.put("user_id", user_id);
            rowLinks.put("test_name",test_name);
            rowLinks.put("date", date);
            rowLinks.put("total_score", total_score);
            rowLinks.put("total_marks",total_marks);
            rowLinks.put("class_name", class_name);
            rowLinks.put("ttaken", ttaken);
            rowLinks.put("subject_id",subjectId);
            rowLinks.put("report_link", reportLink);
            rowLinks.put("answersheet_link",answersheetLink);
            rowLinks.put("report_type", reportType);

            db.insert("my_reports_record", null, rowLinks);
        } catch (Exception e) {

        }
    }




    /**
     * Returns the value from the last matching row in query order. Returns null when nothing
     * matches. Query exceptions propagate, and the finally block then runs with the cursor still
     * null.
     */
    public String getSaveTestImages(String table, String column,
                                    String strWhrClause, String[] asSelArgs) {

        db = dbHelper.getWritableDatabase();
        List<String> mMyVariables = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = db.query(table, new String[]{column}, strWhrClause,
                    asSelArgs, null, null, null, null);

            if (cursor.moveToFirst()) {
                do {

                    mMyVariables
                            .add(cursor.getString(cursor.getColumnIndex(column)));

                } while (cursor.moveToNext());

                // Only reached after at least one row was read, so this normally yields the last
                // collected value.
                return (mMyVariables.isEmpty()) ? ""
                        : mMyVariables.get(mMyVariables.size() - 1);
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Appends one trainer suggestion row. completed is later matched by getTrainerRecords, and
     * getLastTrainerId reads the newest trainer_id.
     */
    public void insertTrainerSuggestions(int trainerId, String userId, String weakArea, String exerciseSuggestion, String videoLink, String notesLink, int completed, int topic_id, String subjectId) {
        try {
            ContentValues rowLinks = new ContentValues();
            rowLinks.put("trainer_id", trainerId);
            rowLinks.put("user_id",userId);
            rowLinks.put("weak_area", weakArea);
            rowLinks.put("excercise_suggestion", exerciseSuggestion);
            rowLinks.put("video_link",videoLink);
            rowLinks.put("notes_link", notesLink);
            rowLinks.put("completed",completed);
            rowLinks.put("topic_id", topic_id);
            rowLinks.put("subject_id",subjectId);

            db.insert("my_trainer_records", null, rowLinks);
        } catch (Exception e) {

        }
    }

    /**
     * Unlike the other inserts this has no try block. SQLiteDatabase.insert itself returns -1 on a
     * failed insert, and that result is discarded here.
     */
    public void insertTestDetails(String userId,String test_id,int section_no,String ques_type,String question_id,String answer_given,String correct,int result,int time){
            ContentValues rowLinks = new ContentValues();

            rowLinks.put("user_id",userId);
            rowLinks.put("test_id", test_id);
            rowLinks.put("section_no",section_no);
            rowLinks.put("ques_type",ques_type);
            rowLinks.put("question_id",question_id);
            rowLinks.put("answer_given",answer_given);
            rowLinks.put("correct", correct);
            rowLinks.put("result",result);
            rowLinks.put("time",time);

            db.insert("test_details", null, rowLinks);
    }


    /**
     * Counts by fetching every column of every matching row and reading the cursor size. A null
     * where-clause counts the whole table. The where-clause takes no bind arguments, so callers
     * must embed escaped values, as saveObjectiveTestSubmitList does.
     */
    public int getFullCount(String table, String strWhrClause) {

        Cursor cursor = db.query(false, table, null, strWhrClause, null, null,
                null, null, null);
        try {
            if (cursor != null) {
                cursor.moveToFirst();
                no = cursor.getCount();
                cursor.close();
            }
        } finally {
            cursor.close();
        }
        return no;
    }

    /**
     * Reports false when db is null or isOpen throws, so it can be called safely before open().
     */
    public boolean dbOpenCheck() {
        boolean isOpen = true;

        try {
            isOpen = db.isOpen();
        } catch (Exception e) {
            isOpen = false;
        }
        return isOpen;
    }

    // For attempted false/true
    public String getTestAttemptedVal(String test_id, String user_id) {
        String attempted = "";
        try {

            Cursor cursor = db
                    .rawQuery("SELECT test_attempted FROM test_info WHERE test_id = ? AND user_id = ?",
                            new String[]{String.valueOf(test_id), String.valueOf(user_id)});


            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                attempted = cursor.getString(0);
            } else {
                attempted = "N";
            }
            cursor.close();

        } catch (Exception e) {
        }
        return attempted;
    }

    /**
     * Sorting by id and taking the first row returns the value from the lowest id that matches.
     * Returns null when nothing matches. Exceptions from the query itself are not caught.
     */
    public String getValue(String table, String column, String strWhrClause) {
        Cursor cursor = null;
        String arrValues = null;
        String ID_COLUMN = "id";
        cursor = db.query(false, table, new String[]{column}, strWhrClause,
                null, null, null, ID_COLUMN, null);
        try {

            if (cursor.moveToFirst()) {
                arrValues = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        return arrValues;
    }

    // Reads the column in two substr chunks so very long values can be fetched
    public String getValue1(String table, String column, String strWhrClause) {
        Cursor cursor = null;
        String xmlResponse = null;

        // SQLite substr is 1-based, so this reads characters 1 through 1,500,000. The where-clause
        // is concatenated into the SQL, so callers must pass it already escaped.
        cursor = db.rawQuery("select  substr(" + column + ",       1, 1500000)  from " + table + " where " + strWhrClause, null);
        try {

            if (cursor != null && cursor.moveToFirst()) {
                xmlResponse = cursor.getString(0);

                // A first chunk of at least 1,000,000 characters triggers the second read from
                // position 1,500,001. For example, a 2,000,000-character value gives 1,500,000
                // plus 500,000 characters. A 1,200,000-character value also triggers the read,
                // which then appends an empty tail.
                if (xmlResponse.length() >= 1000000) {
                    cursor.close();
                    cursor = db.rawQuery("select  substr(" + column + ",1500001, 1500000)  from " + table + " where " + strWhrClause, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        xmlResponse += cursor.getString(0);

                    }
                }
            } else {
                // No matching row logs and returns null. The finally block still closes the cursor
                // before returning.
                CommonUtilities._Log(CommonUtilities.logs.e, "DBHelper", "returns null");
                return null;
            }
        } finally {
            cursor.close();
        }
        return xmlResponse;
    }

    /**
     * flag selects DISTINCT. Returns null rather than an empty array when no row matches, so
     * callers must null-check the result.
     */
    public String[] getValues(boolean flag, String table, String column,
                              String strWhrClause, String orderBy) {
        String[] arrValues = null;
        Cursor cursor = null;
        List<String> mMyVariables = new ArrayList<String>();
        try {
            cursor = db.query(flag, table, new String[]{column}, strWhrClause,
                    null, null, null, orderBy, null);

            if (cursor.moveToFirst()) {
                do {

                    mMyVariables
                            .add(cursor.getString(cursor.getColumnIndex(column)));

                } while (cursor.moveToNext());

                arrValues = mMyVariables.toArray(new String[cursor.getCount()]);
            }
            return arrValues;
        } finally {
            cursor.close();
        }
    }

    /**
     * Integer counterpart of getValues with the same null-on-empty result. Values are read through
     * getColumnIndex on the requested column name.
     */
    public Integer[] getValuesInt(boolean flag, String table, String column,
                                  String strWhrClause, String orderBy) {
        Integer[] arrValues = null;
        Cursor cursor = null;
        List<Integer> mMyVariables = new ArrayList<Integer>();
        try {
            cursor = db.query(flag, table, new String[]{column}, strWhrClause,
                    null, null, null, orderBy, null);

            if (cursor.moveToFirst()) {
                do {
                    mMyVariables.add(cursor.getInt(cursor.getColumnIndex(column)));

                } while (cursor.moveToNext());

                arrValues = mMyVariables.toArray(new Integer[cursor.getCount()]);
            }
            return arrValues;
        } finally {
            cursor.close();
        }
    }
    //to get the latest ttaken from my_reports_record table
    public String getLastTtaken(String user_id){
        String ttaken="";
       Cursor cursor=db.query("my_reports_record", new String[]{"ttaken"},"user_id =? ", new String[]{user_id}, null, null, "id DESC", "1");
        try{

            if(cursor!=null){
                if(cursor.moveToFirst()) {

                    do {
                        ttaken = cursor.getString(0);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return ttaken;
    }

    /**
     * Same newest-row lookup as getLastTtaken, applied to order_id in My_Packs_table. Returns an
     * empty string when no pack row exists.
     */
    public String getLastOrderId(String user_id){
        String ttaken="";
        Cursor cursor=db.query("My_Packs_table", new String[]{"order_id"},"user_id =? ", new String[]{user_id}, null, null, "id DESC", "1");
        try{

            if(cursor!=null){
                if(cursor.moveToFirst()) {

                    do {
                        ttaken = cursor.getString(0);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return ttaken;
    }

    /**
     * Newest trainer_id for the user from my_trainer_records. Returns 0 when there are no rows.
     */
    public int getLastTrainerId(String user_id){
        int trainerId=0;
        Cursor cursor=db.query("my_trainer_records", new String[]{"trainer_id"},"user_id =? ", new String[]{user_id}, null, null, "id DESC", "1");

        try{

            if(cursor!=null){
                if(cursor.moveToFirst()) {

                    do {
                        trainerId = cursor.getInt(0);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return trainerId;
    }



    /**
     * Flattens each matching row into 13 consecutive entries, with stamptime appearing twice, so
     * field j of row i sits at index i*13 + j. For example, two rows give a 26-entry array.
     * Returns null when no row matches.
     */
    public String[] getRowValues(String table, String[] column,
                                 String strWhrClause, String limit) {
        String[] arrValues = null;

        List<String> mMyVariables = new ArrayList<String>();
        Cursor cursor = db.query(false, table, column, strWhrClause, null,
                null, null, null, limit);
        try {

            if (cursor.moveToFirst()) {
                do {

                    mMyVariables
                            .add(cursor
                                    .getString(cursor.getColumnIndex("testxmlid")));
                    mMyVariables
                            .add(cursor
                                    .getString(cursor.getColumnIndex("test_id")));
                    mMyVariables
                            .add(cursor
                                    .getString(cursor.getColumnIndex("test_name")));
                    mMyVariables
                            .add(cursor
                                    .getString(cursor
                                            .getColumnIndex("totalsections")));
                    mMyVariables
                            .add(cursor
                                    .getString(cursor
                                            .getColumnIndex("totalquestions")));
                    mMyVariables
                            .add(cursor
                                    .getString(cursor
                                            .getColumnIndex("totalscore")));
                    mMyVariables
                            .add(cursor.getString(cursor.getColumnIndex("attempted")));
                    mMyVariables
                            .add(cursor.getString(cursor.getColumnIndex("correct")));
                    mMyVariables
                            .add(cursor.getString(cursor.getColumnIndex("score")));
                    mMyVariables
                            .add(cursor.getString(cursor.getColumnIndex("stamptime")));
                    mMyVariables
                            .add(cursor.getString(cursor.getColumnIndex("stamptime")));
                    mMyVariables
                            .add(cursor.getString(cursor.getColumnIndex("DTflag")));
                    mMyVariables
                            .add(cursor.getString(cursor.getColumnIndex("test_attempted")));
                } while (cursor.moveToNext());

                // The array size hint is the row count, which is smaller than the list. toArray
                // therefore allocates a correctly sized array holding all entries.
                arrValues = mMyVariables.toArray(new String[cursor.getCount()]);
            }
            return arrValues;
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads my_trainer_records, the same query as getAllRecordsFromPt. The logged SQL inlines the
     * values for readability only; the executed query binds them as arguments.
     */
    public Cursor getAllReportRecords(String user_id, String subjectId) {
        Cursor csrAllReportRecords=null;
        csrAllReportRecords = db.rawQuery("SELECT trainer_id, weak_area, excercise_suggestion, video_link, notes_link, completed, topic_id FROM my_trainer_records WHERE user_id = ? AND subject_id = ? ORDER BY id DESC", new String[]{String.valueOf(user_id), String.valueOf(subjectId)});
        Log.v("dbhelper", "query= SELECT trainer_id, weak_area, excercise_suggestion, video_link, notes_link, completed, topic_id FROM my_trainer_records WHERE user_id = '" + user_id + "' AND subject_id = '" + subjectId + "' ORDER BY id DESC");
        return csrAllReportRecords;
    }

    /**
     * type 0 matches report_type 0 or 1, and type 2 matches report_type 2. Any other type leaves
     * filter empty, so the second query compares report_type with an empty string.
     */
    public Cursor getReportRecordsFiltered( int type,String user_id,String subjectId){
        Cursor filteredRecords = null;
        String filter = "";


        if(type == 0){
            filter="'0', '1'";
        }
        else{
            if(type == 2){
                filter = "2";
            }
        }

      if(type == 0){
          // filter is fixed text chosen above, never caller input, so it is concatenated into the
          // IN list while user and subject stay bound.
          filteredRecords = db.rawQuery("SELECT test_name, date, total_score, total_marks, class_name, subject_id, report_link, answersheet_link, ttaken, report_type FROM my_reports_record WHERE report_type IN (" + filter + ") AND user_id = ? AND subject_id = ? ORDER BY id DESC", new String[]{String.valueOf(user_id), String.valueOf(subjectId)});
        }
      else{
          filteredRecords = db.rawQuery("SELECT test_name, date, total_score, total_marks, class_name, subject_id, report_link, answersheet_link, ttaken, report_type FROM my_reports_record WHERE report_type = ? AND user_id = ? AND subject_id = ? ORDER BY id DESC", new String[]{filter, String.valueOf(user_id), String.valueOf(subjectId)});
        }

        return filteredRecords;
    }

    public Cursor getAllRecordsFromPt(String user_id, String subjectId){
        Cursor allTestRecords=null;
        allTestRecords = db.rawQuery("SELECT trainer_id, weak_area, excercise_suggestion, video_link, notes_link, completed, topic_id FROM my_trainer_records WHERE user_id = ? AND subject_id = ? ORDER BY id DESC", new String[]{String.valueOf(user_id), String.valueOf(subjectId)});
        return allTestRecords;
    }

    /**
     * type is compared with the completed column. For example, passing 1 lists only suggestions
     * stored with completed 1, newest first.
     */
    public Cursor getTrainerRecords(int type,String user_id,String subjectId) {
        Cursor filteredRecords = null;
        filteredRecords = db.rawQuery("SELECT trainer_id, weak_area, excercise_suggestion, video_link, notes_link, completed, topic_id FROM my_trainer_records WHERE completed = ? AND user_id = ? AND subject_id = ? ORDER BY id DESC", new String[]{String.valueOf(type), String.valueOf(user_id), String.valueOf(subjectId)});
        return filteredRecords;

    }

    /**
     * Returns a cursor over all matching rows, sorted by orderBy. The caller must close it.
     */
    public Cursor getTableRecords(String table, String[] column,
                                  String strWhrClause, String orderBy) {
        Cursor csrTableRecords =  db.query(false, table, column, strWhrClause, null, null, null, orderBy, null);
        return csrTableRecords;
    }

    //for my download Tests
    public Cursor getMyDownloadedTests(String table, String[] column,
                                       String strWhrClause, String orderBy, int offset, int limit) {
        Cursor castResult = null;

        // The limit clause is offset times ten, a comma, then the limit digits followed by "9".
        // For example, offset 2 and limit 1 give "20,19": skip 20 rows and return at most 19.
        castResult = db.query(false, table, column, strWhrClause, null,
                null, null, orderBy, offset * 10 + "," + limit + "9");

        return castResult;
    }

    /**
     * Returns the number of rows changed and logs it together with the values written.
     */
    public int updateDTFlag(String table, ContentValues cv, String strWhrClause, String[] asSelArgs) {
        int a = db.update(table, cv, strWhrClause, asSelArgs);
        CommonUtilities._Log(CommonUtilities.logs.e, "cv=", "a=" + a + " val=" + cv);
        return a;
    }

    public int updateRecords(String table, ContentValues cv, String strWhrClause, String[] asSelArgs) {
        return db.update(table, cv, strWhrClause, asSelArgs);
    }


    /**
     * The user id comes from the shared preference k12_linked_id. test_id is matched with LIKE
     * after trimming, so % or _ in mockId act as wildcards. Returns 0 only if the query yields no
     * row.
     */
    public long maxSection(String mockId) {
        long maxsection = 0;
        Cursor cursor = null;
        cursor = db.rawQuery("Select max(section_no) from test_details where test_id like ? AND user_id = ?", new String[]{mockId.trim(), String.valueOf(SharedPrefManager.getPrefVal(context, "k12_linked_id"))});
        if (cursor.moveToFirst()) {
            do {
                maxsection = cursor.getLong(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return maxsection;
    }

    /**
     * columnArray and insertValues are parallel arrays and columnArray sets the length. A shorter
     * insertValues throws inside the loop, which is caught, and then no row is inserted.
     */
    public void insertInTableViaArray(String table,String[] columnArray, String[] insertValues){
        try{
            ContentValues values = new ContentValues();
            for(int i=0;i<columnArray.length;i++){
                values.put(columnArray[i], insertValues[i]);
            }

            db.insert(table, null, values);
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }



    /**
     * Returns the new row id, or -1 when insert fails. Returns 0 only if insert throws.
     */
    public long insertContentVals(String table,ContentValues cVals){
        long result = 0;

        try{
            result = db.insert(table,null,cVals);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    public boolean updateSheetUploadStatus(UploadSheetBean sb) {
        ContentValues cv=new ContentValues();
        cv.put("upload_status",sb.getUpload_status());

        // Values are concatenated as bare literals. For example, test 12, user 5 and sheet 3 give
        // "test_id=12 and user_id=5 and sheet_no=3". Returns true when at least one row changed.
        String condition="test_id="+sb.getTestId()+" and user_id="+sb.getUser_id()+" and sheet_no="+sb.getSheetNumber();

        int result = db.update("tests_sheet", cv, condition, null);
        return result > 0 ;
    }

    public boolean updateSheetUploadLotId(UploadSheetBean sb) {
        ContentValues cv=new ContentValues();
        cv.put("lot_id",sb.getPaper_lot_id());

        // Omits sheet_no, so the lot id is written to every sheet row of the test and user.
        String condition="test_id="+sb.getTestId()+" and user_id="+sb.getUser_id();

        int result = db.update("tests_sheet", cv, condition, null);
        return result > 0 ;
    }

    /**
     * Counts rows for the exact test, user and sheet number, and reports true for any count above
     * zero.
     */
    public boolean isSheetExists(String sheetNumber, String testId, String userId) {
        boolean exists=false;
        String[] sel_args= {testId,userId,sheetNumber};

        Cursor cursor = db.rawQuery("select count(*) from tests_sheet where test_id =? and user_id=? and sheet_no=?", sel_args);

        if(cursor.moveToFirst()){
            do{
                int count= cursor.getInt(0);
                if(count>0){
                    exists=true;
                }

            }while(cursor.moveToNext());
        }
        cursor.close();
        return exists;
    }

    /**
     * Executes arbitrary SQL with bound arguments. The caller owns the returned cursor and must
     * close it.
     */
    public Cursor getRows(String query, String[] selArgs){
        Cursor cursor = db.rawQuery(query,selArgs);

        return cursor;
    }

    public boolean updateTableBeforeSheetUpload(UploadSheetBean sheetBean){
        ContentValues cv=new ContentValues();
        cv.put("upload_status",sheetBean.getUpload_status());
        cv.put("imagepath",sheetBean.getImage_url());

        // Same literal-concatenated key as updateSheetUploadStatus. Both the upload status and the
        // image path are replaced in one update.
        String condition="test_id="+sheetBean.getTestId()+" and user_id="+sheetBean.getUser_id()+" and sheet_no="+sheetBean.getSheetNumber();

        int result = db.update("tests_sheet", cv, condition, null);
        return result > 0 ;
    }

    /**
     * Creates the tests_sheet row that later status, lot and proceeded updates target. Returns the
     * new row id, or -1 if insert fails.
     */
    public Long createEntryBeforeSheetUpload(UploadSheetBean sb) {
        Long id=0l;

        ContentValues cv=new ContentValues();
        cv.put("test_id",sb.getTestId());
        cv.put("user_id",sb.getUser_id());
        cv.put("lot_id",sb.getPaper_lot_id());
        cv.put("sheet_no",sb.getSheetNumber());
        cv.put("upload_status",sb.getUpload_status());
        cv.put("imagepath",sb.getImage_url());

        cv.put("order_id",sb.getOrder_id());
        cv.put("product_id",sb.getProduct_id());
        cv.put("proceeded",sb.getPaper_proceed());



        id = db.insert("tests_sheet",null,cv);

        return id;
    }

    public boolean isPaperProceeded(String test_id, String user_id) {
        boolean isProceeded = false;
        String[] sel_args= {test_id,user_id};

        // A paper counts as proceeded when any one of its sheet rows has proceeded '1'.
        Cursor cursor = db.rawQuery("select count(*) from tests_sheet where test_id =? and user_id=? and proceeded='1'", sel_args);

        int count = 0;
        if(cursor.moveToFirst()){
            do{
                count=cursor.getInt(0);
            }while(cursor.moveToNext());
        }

        cursor.close();
        if(count > 0){
            isProceeded=true;
        }else{
            isProceeded=false;
        }

        return isProceeded;
    }

    /**
     * Lists each test id once that has sheets with upload_status '1' and proceeded '0'. Rows whose
     * proceeded value is null do not match. The caller must close the cursor.
     */
    public Cursor getYetToPaperProceedList(String user_id) {
        String[] sel_args= {user_id,"1","0"};
        Cursor cursor = db.rawQuery("select distinct(test_id) from tests_sheet where user_id=?  and upload_status=? and proceeded=?", sel_args);
        return cursor;
    }

    public void deleteOldestSilentNotificationEntry() {
        try{
            // DELETE cannot take ORDER BY and LIMIT directly here, so the rowid subquery picks the
            // single silent notification with the earliest notification_date.
            db.execSQL("delete from Notifications where rowid in (select rowid from Notifications where silent= 1 order by notification_date ASC limit 1)");
        }
        catch(Exception e){
            CommonUtilities._Log(CommonUtilities.logs.e, "DB", Log.getStackTraceString(e));
        }


    }

    public Cursor getSilentNotifications() {
        // The caller owns the returned cursor and must close it.
        return db.rawQuery("select * from Notifications where silent=1", null);
    }

    public boolean checkAllSheetsUploaded(String test_id, String user_id) {
        boolean isAllSheetUploaded=false;
        int count=0;
        String[] sel_args= {test_id,user_id};



        // Counts the sheet rows of this test and user that are not uploaded yet (upload_status
        // other than 1). The result is true when there is none.
        Cursor cursor = db.rawQuery("select count(*) from tests_sheet where test_id=? and user_id=? and (upload_status is null or upload_status<>'1')", sel_args);
        if(cursor.moveToFirst()){
            do{
                count=cursor.getInt(0);
            }while(cursor.moveToNext());
        }
        cursor.close();
        // A test with no sheet rows at all also gives a count of zero and so reports true.
        if(count==0){
            isAllSheetUploaded=true;
        }
        else{
            isAllSheetUploaded=false;
        }


        return isAllSheetUploaded;
    }

    public int getTotalUploadedSheets(String test_id, String user_id) {
        int count = 0;
        String[] sel_args= {test_id,user_id};

        // Counts only sheets with upload_status 1. This is the same set that
        // checkAllSheetsUploaded treats as uploaded.
        Cursor cursor = db.rawQuery("select count(*) from tests_sheet where test_id =? and user_id=? and upload_status=1", sel_args);

        if(cursor.moveToFirst()){
            do{
                count= cursor.getInt(0);
            }while(cursor.moveToNext());
        }
        cursor.close();
        return count;
    }

    public boolean isSheetUploaded(String testId, String userId, String sheetNumber) {
        boolean isSheetUploaded=false;
        String[] sel_args= {testId,userId,sheetNumber};

        // True only when this exact sheet row exists and has upload_status '1'. A missing row
        // reports false.
        Cursor cursor = db.rawQuery("select count(*) from tests_sheet where test_id =? and user_id=? and sheet_no=? and upload_status='1'", sel_args);
        int count = 0;
        if(cursor.moveToFirst()){
            do{
                count= cursor.getInt(0);
            }while(cursor.moveToNext());
        }

        cursor.close();
        if(count>0){
            isSheetUploaded=true;
        }
        else{
            isSheetUploaded=false;
        }


        return isSheetUploaded;
    }

    public void updatePaperProceed(String testId, String userId) {
        CommonUtilities._Log(CommonUtilities.logs.e, "Sql", "update tests_sheet set proceeded='1' where test_id=? and user_id=?");
        try{
            // Marks every sheet row of the test and user as proceeded, which drops the test from
            // getYetToPaperProceedList.
            db.execSQL("update tests_sheet set proceeded='1' where test_id=? and user_id=?", new String[]{testId, userId});

        }
        catch(Exception e){
            CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(e));
        }

    }

    public void updatePaperProceedNew(String testId, String userId) {
        CommonUtilities._Log(CommonUtilities.logs.e, "Sql", "update subjective_test set proceeded='1' where test_id=? and user_id=?");
        try{
            // Same proceeded flag as updatePaperProceed, but set on the subjective_test rows
            // instead of tests_sheet.
            db.execSQL("update subjective_test set proceeded='1' where test_id=? and user_id=?", new String[]{testId, userId});

        }
        catch(Exception e){
            CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(e));
        }

    }

    public void deleteSubjectiveTestEntries(String testId, String userId) {
        // Argument order is user then test, matching each where-clause below. If one delete
        // throws, the remaining deletes are skipped.
        String[] sel_args = {userId, testId};
        try {
            db.delete("subjective_test", "user_id=? and test_id=?", sel_args);
            db.delete("tests_sheet", "user_id=? and test_id=?", sel_args);
            db.delete("subjective_test_temp_sheets", "user_id=? and test_id=?", sel_args);
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(e));
        }
    }

    public void updatePaperLotId(String testId, String userId, ContentValues cValue) {
        String[] sel_args = {userId, testId};
        CommonUtilities._Log(CommonUtilities.logs.e, "Error", " paperlot aa gya ");
        try {
            // The same ContentValues are applied to both tables, so the column names in cValue
            // must exist in tests_sheet and subjective_test.
            db.update("tests_sheet", cValue, "user_id=? and test_id=?", sel_args);
            db.update("subjective_test", cValue, "user_id=? and test_id=?", sel_args);
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(e));
        }
    }

    /**
     * Returns false both when no row exists and when the query throws, since the error is only
     * logged.
     */
    public boolean isSubjectiveTestEntryExists(String testId, String userId) {
        boolean isExists=false;
        int numberOfEntries=0;
        String[] sel_args = {userId, testId};
        try{
            Cursor cursor = db.rawQuery("select count(*) from subjective_test where user_id=? and test_id=?", sel_args);

            if(cursor.moveToFirst()){
                do{
                    numberOfEntries= cursor.getInt(0);
                }while(cursor.moveToNext());
            }
            cursor.close();
            if(numberOfEntries>0){
                isExists=true;
            }
            else{
                isExists=false;
            }
        }
        catch(Exception e){
            CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(e));
        }



        return isExists;


    }

    /**
     * Returns the lot_id of the last matching row. Returns an empty string when none is found, and
     * null if that column holds null.
     */
    public String getPaperLotId(String testId, String userId) {
        String lotId="";
        String[] sel_args = {userId, testId};
        try{
            Cursor cursor = db.rawQuery("select lot_id from subjective_test where user_id=? and test_id=?", sel_args);

            if(cursor.moveToFirst()){
                do{
                    lotId= cursor.getString(0);
                }while(cursor.moveToNext());
            }
            cursor.close();
        }
        catch(Exception e){
            CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(e));
        }


        return lotId;
    }

    /**
     * Keeps at most one row per test and user by deleting the old row before inserting the new
     * Gson JSON list.
     */
    public void saveTempSheets(String testId, String userId,
                               ArrayList<UploadSheetBean> tempSheets) {
        List<UploadSheetBean> uploadSheetList = new ArrayList<UploadSheetBean>();

        for(UploadSheetBean uploadSheetBean : tempSheets){
            uploadSheetList.add(uploadSheetBean);
        }

        Gson gson = new Gson();
        String jsonString = gson.toJson(uploadSheetList);


        ContentValues cv=new ContentValues();
        cv.put("test_id", testId);
        cv.put("user_id", userId);
        cv.put("data", jsonString);

        try{
            db.delete("subjective_test_temp_sheets", "test_id=? and user_id=?", new String[]{testId, userId});
            db.insert("subjective_test_temp_sheets", null, cv);
        }
        catch(Exception e){
            CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(e));
        }
    }

    /**
     * Returns null when no row exists or an error occurs. A null data value makes isEmpty throw,
     * and that exception is caught, so the method also returns null in that case.
     */
    public List<UploadSheetBean> getTempSheets(String testId, String userId) {
        String jsonTempSheets = "";
        List<UploadSheetBean> tempSheets = null;
        Gson gson = new Gson();

        Type collectionType = new TypeToken<List<UploadSheetBean>>() {}.getType();

        try{
            Cursor rows = getRows("select data from subjective_test_temp_sheets where user_id = ? and test_id = ?", new String[]{userId,testId});

            if(rows.moveToFirst()){
                do{
                    jsonTempSheets=rows.getString(0);
                }while(rows.moveToNext());
            }
            rows.close();

            if(!jsonTempSheets.isEmpty()){
                tempSheets = gson.fromJson(jsonTempSheets, collectionType);
            }

        }
        catch(Exception e){
            CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(e));
        }

        return tempSheets;
    }

    /**
     * A null list is ignored. Each subject is inserted as a separate row without a duplicate
     * check, so repeated calls append duplicates.
     */
    public void insertSubjects(List<SubjectHandler> subjectHandlers) {
        if(subjectHandlers != null){
            try{
                for(SubjectHandler subjectHandler : subjectHandlers){
                    ContentValues cv = new ContentValues();
                    cv.put("subject_id", subjectHandler.getSubject_id());
                    cv.put("subject_name", subjectHandler.getSubject_name());
                    cv.put("imagepath", subjectHandler.getImage_path());
                    insertContentVals("subjects", cv);
                }
            }
            catch(Exception e){
                CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(e));
            }
        }

    }

    public List<SubjectHandler> getSubjects() {
        List<SubjectHandler> subjects = new ArrayList<SubjectHandler>();

        try{
            Cursor rows = getRows("select * from subjects", null);

            if(rows.moveToFirst()){
                do{
                    SubjectHandler subject = new SubjectHandler();
                    // Columns are read by position 1 to 3, skipping column 0. This relies on
                    // subjects keeping subject_id, subject_name and imagepath in that order after
                    // the first column.
                    subject.setSubject_id(rows.getString(1));
                    subject.setSubject_name(rows.getString(2));
                    subject.setImage_path(rows.getString(3));

                    subjects.add(subject);
                }while(rows.moveToNext());
            }

            rows.close();

        }
        catch(Exception e){
            CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(e));
        }

        CommonUtilities._Log(CommonUtilities.logs.e, "DB", subjects.size()+" list size");

        return subjects;
    }
    /**
     * Reads the JSON from column position 3 of the last matching row. Returns an empty list when
     * no row exists. Exceptions are not caught here.
     */
    public List<SubmitHandler> getObjectiveTestSubmitList(String userId, String testId) {
        String jsonString="";
        List<SubmitHandler> submitHandlers = new ArrayList<SubmitHandler>();
        Gson gson = new Gson();

        Cursor rows = getRows("select * from objective_test_list where test_id=? and user_id=?", new String[]{testId, userId});

        if(rows.moveToFirst()){
            do{
                jsonString=rows.getString(3);
            }while(rows.moveToNext());
        }
        rows.close();
        if(!jsonString.isEmpty()){
            Type collectionType = new TypeToken<List<SubmitHandler>>() {}.getType();
            submitHandlers = gson.fromJson(jsonString, collectionType);
        }

        return submitHandlers;
    }

    public boolean saveObjectiveTestSubmitList(List<SubmitHandler> submitHandlers, String user_id, String testId) {
        boolean result = true;
        // Values are escaped with sqlEscapeString because getFullCount and this update take the
        // clause without bind arguments.
        String condition = "user_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(user_id)) + " and test_id= " + DatabaseUtils.sqlEscapeString(String.valueOf(testId));
        Gson gson = new Gson();
        String json = gson.toJson(submitHandlers);

        ContentValues cv = new ContentValues();
        cv.put("user_id", user_id);
        cv.put("test_id", testId);
        cv.put("data", json);

        int count = 0;
        try {
            count = getFullCount("objective_test_list", condition);


            // Upsert: an existing row for the user and test is overwritten, otherwise a new one is
            // inserted. Result is false only when an exception is thrown.
            if (count > 0) {
                db.update("objective_test_list", cv, condition, null);

            } else {
                db.insert("objective_test_list", "", cv);

            }

        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(e));
            result = false;
        }

        return result;
    }

    public void deleteNotifications() {
        try{
            // date('now','-7 day') is a UTC YYYY-MM-DD string, so rows whose notification_date
            // text sorts at or before that day are removed.
            db.execSQL("delete from Notifications where notification_date<= date('now','-7 day')");

        }
        catch(Exception e){
            CommonUtilities._Log(CommonUtilities.logs.e, "DB", Log.getStackTraceString(e));
        }
    }
    //to insert ttaken and userid
    public void insertTtaken(String userId,String test_id,String ttakenId){
        try {
            ContentValues rowLinks = new ContentValues();
            rowLinks.put("test_id", test_id);
            rowLinks.put("user_id", userId);
            rowLinks.put("ttakenId", ttakenId);

            db.insert("ttaken_table", null, rowLinks);
        } catch (Exception e) {

        }

    }

    //to get list of main categories from table
    public List<SelectMainCatSingleHandler>getCategoriesSingle(){
        List<SelectMainCatSingleHandler> handlersList = new ArrayList<>();
        // Distinct rows sorted by cat_name. Returns an empty list when the table has no rows.
        Cursor jsoncur= db.query(true,"All_Cat_table",new String[]{"cat_id","cat_name","cat_status"},null,null,null,null,"cat_name",null);
        if (jsoncur != null) {
            if (jsoncur.moveToFirst()) {
                do {
                    SelectMainCatSingleHandler catSingleHandler = new SelectMainCatSingleHandler();
                    catSingleHandler.setId(jsoncur.getString(0));
                    catSingleHandler.setCat_name(jsoncur.getString(1));
                    catSingleHandler.setStatus(jsoncur.getString(2));
                    handlersList.add(catSingleHandler);
                }while (jsoncur.moveToNext());

            }

            jsoncur.close();
        } else {
            CommonUtilities._Log(CommonUtilities.logs.e,"error","No data");
        }
        return handlersList;
    }


}
