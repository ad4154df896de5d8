/*
 * Local SQLite store k12.db, holding schema version 13 of tables for test attempts, answers,
 * resume state, answer-sheet images, reports, trainer records, packs, notifications and downloaded
 * tests. Android's SQLiteOpenHelper calls onCreate when the file is first opened and onUpgrade
 * when the stored version differs from 13. onUpgrade lists the existing tables, drops each one and
 * then calls onCreate, so both paths end with the same set of tables. insertContentVals wraps a
 * single-row insert and reports any exception by printing its stack trace.
 */
package com.TalviMex.android.TCY_K12.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class AppData extends SQLiteOpenHelper {
	/**
	 * The name, unusedName and version arguments are not passed on. Every instance opens "k12.db"
	 * with the default cursor factory at version 13, so two instances built with different names
	 * still share one file.
	 */
	public AppData(Context context, String name, String unusedName, int version) {
		// Raising 13 here is the only way to make Android run onUpgrade on installed databases.
		// Lowering it makes SQLiteOpenHelper call onDowngrade, which this class does not override.
		super(context, "k12.db", null, 13);
	}

	/**
	 * The null nullColumnHack means an empty ContentValues cannot become a row, because SQLite
	 * needs at least one named column. SQLiteDatabase.insert reports most SQL errors by returning
	 * -1 rather than throwing, so the catch only sees other failures, and callers get no row id
	 * either way.
	 */
	private void insertContentVals(SQLiteDatabase db,String table,ContentValues values){
		try{
			db.insert(table, null, values);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The try wraps the whole loop, so the first statement that throws ends it and every later
		// table in the array is left uncreated without any report.
		try {
			// The numbered markers give each statement's index in this array. IF NOT EXISTS lets
			// onCreate run against a file that already holds some of these tables without failing
			// on them.
			String[] queries= new String[]{
					//0
					"CREATE TABLE IF NOT EXISTS test_info (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, sas_beta_id TEXT, testxmlid INTEGER, test_id INTEGER, test_name TEXT, totalsections INTEGER, totalquestions INTEGER, totalscore INTEGER, attempted INTEGER, correct INTEGER, score INTEGER, stamptime DATETIME, test_type INTEGER(5) DEFAULT 1, rating TEXT, comment TEXT, ttakenId TEXT, DTflag TEXT(1) DEFAULT 'N', test_attempted TEXT(1) DEFAULT 'N',language TEXT)",
					//1
					"CREATE TABLE IF NOT EXISTS test_details (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, test_id INTEGER, section_no INTEGER, ques_type TEXT, question_id TEXT, answer_given TEXT, correct TEXT, result INTEGER, time INTEGER, DTflag TEXT(1) DEFAULT 'N');",
					//2
					"CREATE TABLE IF NOT EXISTS user_recognition_id (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, username TEXT, password TEXT, device_id TEXT, user_type TEXT )",
					"CREATE TABLE IF NOT EXISTS testimages (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, test_id TEXT, sheet_no INTEGER, imagepath TEXT, user_type TEXT )",
					//4
					"CREATE TABLE IF NOT EXISTS resume_test(id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, test_id TEXT, question_id TEXT, answer_given TEXT, time INTEGER, time_left INTEGER, section_no INTEGER,language TEXT, is_marked INTEGER)",
					"CREATE TABLE IF NOT EXISTS test_list (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, test_id TEXT, test_name TEXT, test_type INTEGER, file_name TEXT, position INTEGER)",
					"CREATE TABLE IF NOT EXISTS subject_table (id INTEGER PRIMARY KEY AUTOINCREMENT, subject_id TEXT, subject_name TEXT)",
					//7
					"CREATE TABLE IF NOT EXISTS class_table (id INTEGER PRIMARY KEY AUTOINCREMENT, class_name TEXT)",
					"CREATE TABLE IF NOT EXISTS class_sub_table (id INTEGER PRIMARY KEY AUTOINCREMENT, class_id TEXT, subject_id TEXT)",
					"CREATE TABLE IF NOT EXISTS my_reports_record (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, test_name TEXT, date TEXT, total_score TEXT, total_marks TEXT, class_name TEXT, ttaken TEXT, subject_id TEXT, report_link TEXT, answersheet_link TEXT, report_type INTEGER)",
					//10
					"CREATE TABLE IF NOT EXISTS my_trainer_records (id INTEGER PRIMARY KEY AUTOINCREMENT, trainer_id INTEGER, user_id TEXT, weak_area TEXT, excercise_suggestion TEXT, video_link TEXT, notes_link TEXT, completed INTEGER, topic_id INTEGER, subject_id TEXT)",
					"CREATE TABLE IF NOT EXISTS savetestimages (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, test_id TEXT, imagepath TEXT )",
					"CREATE TABLE IF NOT EXISTS My_Packs_table (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, product_name TEXT, product_id TEXT, test_type TEXT, order_id TEXT, order_date TEXT) ",
					"CREATE TABLE IF NOT EXISTS test_json (id INTEGER PRIMARY KEY AUTOINCREMENT, test_id TEXT, Jsonstring TEXT, user_id TEXT, resume_time LONG, test_name TEXT, time TEXT, totalquestions INTEGER, isMock INTEGER, language INTEGER, test_started INTEGER, main_cat_id TEXT) ",

					//14
					"CREATE TABLE IF NOT EXISTS Notifications (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, message TEXT, notification_date DATETIME, type INTEGER, status INTEGER, url TEXT, user_id TEXT, class_name TEXT, class_id TEXT, selected_package TEXT, product_id TEXT, order_id TEXT,silent INTEGER, button_text TEXT, Jsonstring TEXT, test_type TEXT, main_cat_id TEXT, main_cat_name TEXT, test_name TEXT, ttakenId TEXT, test_id TEXT, user_type TEXT, session_date TEXT)",
					"CREATE TABLE IF NOT EXISTS my_downloaded_tests (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, topic_id INTEGER, topic_name TEXT, test_id INTEGER, test_name TEXT, tab_lot_id INTEGER, tab_que_count INTEGER, product_id TEXT, order_id TEXT, subject_name TEXT, selected_package TEXT, date TEXT) ",
					"CREATE TABLE IF NOT EXISTS question_not_visited (id INTEGER PRIMARY KEY AUTOINCREMENT, test_id TEXT, question_id INTEGER, section_no INTEGER, ans_counter INTEGER, user_id TEXT,main_cat_id TEXT ) ",

					//17
					"CREATE TABLE IF NOT EXISTS ttaken_table (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, ttakenId TEXT, test_id TEXT) ",
					//18
					"CREATE TABLE IF NOT EXISTS resume_question (id INTEGER PRIMARY KEY AUTOINCREMENT, test_id TEXT, ans_counter INTEGER, section_counter INTEGER, insection_counter INTEGER, user_id TEXT ) ",
					//19
					"CREATE TABLE IF NOT EXISTS tests_sheet (id INTEGER PRIMARY KEY AUTOINCREMENT, test_id TEXT, user_id TEXT, product_id TEXT, order_id TEXT, lot_id TEXT,sheet_no TEXT,upload_status TEXT,imagepath TEXT,  proceeded TEXT) ",
					//20
					"CREATE TABLE IF NOT EXISTS subjective_test (id INTEGER PRIMARY KEY AUTOINCREMENT, test_id TEXT, user_id TEXT, lot_id TEXT,proceeded TEXT) ",
					//21
					"CREATE TABLE IF NOT EXISTS subjective_test_temp_sheets (id INTEGER PRIMARY KEY AUTOINCREMENT, test_id TEXT, user_id TEXT, data TEXT) ",

					//22
					"CREATE TABLE IF NOT EXISTS subjects (id INTEGER PRIMARY KEY AUTOINCREMENT, subject_id TEXT, subject_name TEXT, imagepath TEXT) ",
					"create table if not exists objective_test_list(id INTEGER PRIMARY KEY AUTOINCREMENT,user_id TEXT,test_id TEXT,data TEXT)"

			};
			// Statements run in array order. No foreign keys link the tables, so the order only
			// decides which tables exist if a statement fails part way.
			for(int i=0;i<queries.length;i++){
				db.execSQL(queries[i]);
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No per-version migration exists: on any version change every table in k12.db is dropped
		// and recreated through onCreate on the handle passed in, so stored rows are
		// not carried over.
		List<String> tables = new ArrayList<String>();
		// Names starting with sqlite_ are reserved internal tables, such as sqlite_sequence, which
		// AUTOINCREMENT keys use. android_metadata holds the locale row Android maintains. Neither
		// kind is dropped.
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null);
		// All names are read and the cursor is closed before any DROP runs, so the schema does not
		// change while sqlite_master is being read.
		try {
			while (c.moveToNext()) {
				tables.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		for (String table : tables) {
			// Double quotes make each stored name an identifier, so names with mixed case or
			// spaces drop exactly. This loop has no try, so a failing DROP leaves onUpgrade with
			// the exception.
			db.execSQL("DROP TABLE IF EXISTS \"" + table + "\"");
		}
		// onCreate recreates every table from the current statement list. Tables that exist only
		// in older schemas stay deleted because they are no longer in that list.
		onCreate(db);
	}

	/**
	 * These package-visible arrays start as null and are not set by any method in this class.
	 */
	String[] testid;
	String[] testname;
	String[] testtype;
	String[] subcat;
	String[] catid;
	String[] catname;
	String[] cat;

}
