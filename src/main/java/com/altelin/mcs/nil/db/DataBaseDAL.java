/*
 * Stores and reads recent searches in a local SQLite table, search_info, kept separately per tab,
 * company code and company year. DBHelper names the database, takes its version from MCSConstants
 * and creates the table when the database is first created. Reads go through the connection that
 * openDB stores in sqliteDB, so openDB must run before getAllRecentSearchedData and closeDB after
 * it. Inserts and deletes open and close a connection of their own and do not need openDB.
 */
package com.altelin.mcs.nil.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.altelin.mcs.nil.utils.MCSConstants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DataBaseDAL {
    private SQLiteDatabase sqliteDB;
    private Context context;

    public static class DBHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "mcs_DB";

        public DBHelper(Context context) {
            super(context, DATABASE_NAME, null, MCSConstants.DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            // IF NOT EXISTS lets this statement run against a database that already has the table
            // without failing.
            database.execSQL("CREATE TABLE IF NOT EXISTS search_info ( id INTEGER PRIMARY KEY   AUTOINCREMENT NOT NULL,CCode TEXT, CName TEXT, Date TEXT, CompanyName TEXT, CompanyCode TEXT, CompanyYear TEXT, Tab TEXT )");
        }

        /**
         * Empty, so raising DATABASE_VERSION keeps the existing table and rows as they are.
         */
        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        }
    }

    public DataBaseDAL(Context context) {
        this.context = context;
    }

    public void openDB() {
        this.sqliteDB = new DBHelper(this.context).getWritableDatabase();
    }

    public void closeDB() {
        // Checked so that calling closeDB before openDB, or calling it twice, does nothing.
        if (this.sqliteDB != null && this.sqliteDB.isOpen()) {
            this.sqliteDB.close();
        }
    }

    public long insertIntoRecentSearch(RecentSearchModel recentSearchModel, Boolean clearAll, String companyName, String companyCode, String companyYear, String tab) {
        SQLiteDatabase writableDatabase = new DBHelper(this.context).getWritableDatabase();
        // clearAll deletes every row, for all tabs, companies and years, before the new search is
        // added. A null Boolean here throws NullPointerException on unboxing.
        if (clearAll) {
            writableDatabase.delete("search_info", null, null);
        }
        Date date = new Date();
        ContentValues contentValues = new ContentValues();
        contentValues.put("CCode", recentSearchModel.getCcode());
        contentValues.put("CName", recentSearchModel.getCname());
        // Stored as text in day-month-year form: a two-digit day and month and a four-digit year,
        // separated by hyphens.
        contentValues.put("Date", new SimpleDateFormat("dd-MM-yyyy").format(date));
        contentValues.put("CompanyName", companyName);
        contentValues.put("CompanyCode", companyCode);
        contentValues.put("CompanyYear", companyYear);
        contentValues.put("Tab", tab);
        // insert returns the new row id, or -1 if the row could not be written, and that value
        // goes back to the caller.
        long rowId = writableDatabase.insert("search_info", null, contentValues);
        writableDatabase.close();

        return rowId;
    }

    public List<RecentSearchModel> getAllRecentSearchedData(String tab, String companyCode, String companyYear) {
        List<RecentSearchModel> recentSearchList = new ArrayList<>();
        // Returns distinct rows for the given tab, company code and year. Rows are grouped by
        // CCode, so a code searched several times appears once, and they are ordered by id
        // descending. Only id, CCode and CName are copied into each model. When nothing matches,
        // moveToFirst is false and an empty list is returned.
        Cursor cursor = this.sqliteDB.query(true, "search_info", new String[]{"id", "CCode", "CName", "Date", "CompanyName", "CompanyCode", "CompanyYear", "Tab"}, "Tab =?  AND CompanyCode =?  AND CompanyYear =? ", new String[]{tab, companyCode, companyYear}, "CCode", null, "id DESC ", null);
        if (cursor.moveToFirst()) {
            do {
                RecentSearchModel recentSearchModel = new RecentSearchModel();
                recentSearchModel.setId(cursor.getInt(cursor.getColumnIndex("id")));
                recentSearchModel.setCcode(cursor.getString(cursor.getColumnIndex("CCode")));
                recentSearchModel.setCname(cursor.getString(cursor.getColumnIndex("CName")));
                recentSearchList.add(recentSearchModel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return recentSearchList;
    }

    public void deleteRecentSearchTable(String tab, String companyCode, String companyYear) {
        SQLiteDatabase writableDatabase = new DBHelper(this.context).getWritableDatabase();
        // Removes only the rows that match all three of tab, company code and year.
        writableDatabase.delete("search_info", "Tab= ? AND CompanyCode= ? AND CompanyYear= ?", new String[]{tab, companyCode, companyYear});
        writableDatabase.close();
    }
}
