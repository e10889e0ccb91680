/*
 * Wraps the SQLite database "myDatabase", version 1, whose one table has only an autoincrement Id
 * column. The helper creates the table on first open. getData2 returns a cursor over all rows.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class myDbAdapter {
    myDbHelper myhelper;

    public myDbAdapter(Context context) {
        myhelper = new myDbHelper(context);
    }

    public Cursor getData2() {
        return myhelper.getWritableDatabase().query(myDbHelper.TABLE_NAME, null, null, null, null, null, null);
    }

    public int delete(String id) {
        // The id is bound as a ? argument rather than spliced into the SQL. An unknown id deletes
        // nothing and returns 0.
        return myhelper.getWritableDatabase().delete(myDbHelper.TABLE_NAME, "Id = ?", new String[]{id});
    }

    public void close() {
        myhelper.close();
    }

    static class myDbHelper extends SQLiteOpenHelper {
        static final String TABLE_NAME = "myTable";

        myDbHelper(Context context) {
            super(context, "myDatabase", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_NAME + " (Id INTEGER PRIMARY KEY AUTOINCREMENT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
