/*
 * Wraps a SQLite database with one table, tapsell, in which each row pairs an id with a text value
 * that defaults to '2'. A caller counts rows with getTapselisfound, calls insertTapsell when that
 * count is 0, and then reads with getTapsell and changes the value with updateTapsell. getTapsell
 * needs a row for the id to exist before it is called.
 */
package org.garranix.garranix;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "App.db";

    public DBHelper(Context context){
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id has no unique constraint, so inserting the same id twice makes two rows;
        // updateTapsell then changes both, and getTapsell reads whichever row comes first.
        db.execSQL("create table tapsell (dbid integer primary key, id integer, tapsell text default '2')");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops every stored row and recreates an empty table.
        db.execSQL("DROP TABLE IF EXISTS tapsell");
        onCreate(db);
    }
    public int getTapselisfound(String id) {
        String select = "select * from tapsell where id=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(select, new String[] {String.valueOf(id)});
        // Number of rows with this id: 0 means none, and the count can exceed 1 after duplicate
        // inserts.
        int ToReturn = c.getCount();
        c.close();
        return ToReturn;
    }
    public boolean insertTapsell(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        // Only id is set, so the tapsell column takes its default '2'.
        db.insert("tapsell", null, contentValues);
        return true;
    }
    public boolean updateTapsell(String id, String tapsell) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("tapsell", tapsell);
        db.update("tapsell", contentValues, "id = ? ", new String[] {id});
        return true;
    }

    public String getTapsell(String id) {
        String ToReturn;
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "select * from tapsell where id=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[] {String.valueOf(id)});
        cursor.moveToFirst();
        ToReturn = cursor.getString(cursor.getColumnIndex("tapsell"));
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return ToReturn;
    }

}
