/*
 * Creates the SQLite schema for a local database. On first open, SQLiteOpenHelper calls onCreate,
 * which builds and runs two CREATE TABLE statements: one for timestamped text records and one for
 * account rows. The constructor fixes the file name and schema version.
 */
package com.pelritec.sdk.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SGDBHelper extends SQLiteOpenHelper {


    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases instead of
     * onCreate.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "pelritec_platforms.db";



    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        // IF NOT EXISTS lets the statement succeed when the table already exists.
        sb.append("CREATE TABLE IF NOT EXISTS dcbean(");
        sb.append("_id").append(" INTEGER PRIMARY KEY").append(" AUTOINCREMENT");
        sb.append(",");
        // SQLite gives the declared type LONG numeric affinity, because the name contains no INT,
        // TEXT, BLOB or REAL-family keyword.
        sb.append("timestamp").append(" LONG");
        sb.append(",");
        sb.append("info").append(" TEXT");
        sb.append(")");
        db.execSQL(sb.toString());

        StringBuilder sb2 = new StringBuilder();
        sb2.append("CREATE TABLE IF NOT EXISTS account(");
        sb2.append("_id").append(" INTEGER PRIMARY KEY").append(" AUTOINCREMENT");
        sb2.append(",");
        sb2.append("product_id").append(" TEXT NOT NULL");
        sb2.append(",");
        sb2.append("user_name").append(" TEXT NOT NULL");
        sb2.append(",");
        sb2.append("user_pass").append(" TEXT NOT NULL");
        sb2.append(",");
        sb2.append("update_time").append(" TEXT NOT NULL");
        sb2.append(",");
        // third_party and is_trial may be null, unlike the text columns above.
        sb2.append("third_party").append(" INTEGER");
        sb2.append(",");
        sb2.append("is_trial ").append(" INTEGER");
        sb2.append(")");
        db.execSQL(sb2.toString());
    }

    public SGDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
