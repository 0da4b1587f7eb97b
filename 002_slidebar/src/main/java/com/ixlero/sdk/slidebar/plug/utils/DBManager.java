/*
 * Keeps one row per package name in a local SQLite table and reads it back as an ApkInfo.
 * getInstance lazily builds a single shared instance, whose constructor opens a writable database
 * through the inner helper, which creates the apkinfo table on first open. insertApkInfo deletes
 * any row for the same package before inserting, and getApkInfoFromDb returns the matching row or
 * null. Both methods print and swallow exceptions instead of throwing.
 */
package com.ixlero.sdk.slidebar.plug.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixlero.sdk.slidebar.plug.mode.ApkInfo;

public class DBManager {

    public DBManager(Context context) {

        // The helper is kept in a static field, so each new DBManager replaces it; opening the
        // writable database here can create the file and run onCreate on the calling thread.
        mSqliteHelp = new SqliteHelp(context, db_name, null,
                db_version);
        mSQLiteDatabase = mSqliteHelp.getWritableDatabase();
    }

    /**
     * onUpgrade has an empty body, so raising this value changes no existing table; edits to the
     * create statement reach only newly created databases.
     */
    private static final int db_version = 1;// 数据库版本
    private static final String db_name = "pps_plugin.db";// 数据库的名称

    static SqliteHelp mSqliteHelp;
    public static DBManager mDBManager;
    private SQLiteDatabase mSQLiteDatabase;

    /**
     * Only the context from the first call is used; later calls ignore their argument and return
     * the same instance.
     */
    public static DBManager getInstance(Context context) {

        if (mDBManager == null) {
            mDBManager = new DBManager(context);
        }
        return mDBManager;
    }

    private class SqliteHelp extends SQLiteOpenHelper {

        public SqliteHelp(Context context, String name,
                          SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // UNIQUE (packageName) makes a second insert for one package fail, which is why
            // insertApkInfo deletes first.
            String APKINFOSQL = "create table if not EXISTS  apkinfo(_id integer primary key autoincrement,apkpath text,apkName varchar(255),packageName text,lanchactivity text,versionName VARCHAR(255),versionCode integer,apkMd5 varchar(100),UNIQUE (packageName))";
            db.execSQL(APKINFOSQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

    }

    /**
     * @param mApkInfo if packageName exist in db it will cover it
     */
    public void insertApkInfo(ApkInfo mApkInfo) {

        // 先删除同包名的记录，避免插入时key值重复
        try {
            // A null record returns without touching the database.
            if (mApkInfo == null) return;
            try {
                // If this delete fails, the insert below still runs; with the old row still
                // present, the unique constraint stops the insert, which then returns -1 rather
                // than throwing.
                mSQLiteDatabase.delete("apkinfo", "packageName = ?", new String[]{mApkInfo.getPackageName()});
            } catch (Exception e) {
                e.printStackTrace();
            }

            ContentValues values = new ContentValues();
            values.put("apkpath", mApkInfo.getApkpath());
            values.put("apkName", mApkInfo.getApkName());
            values.put("packageName", mApkInfo.getPackageName());
            values.put("lanchactivity", mApkInfo.getLanchactivity());
            values.put("versionName", mApkInfo.getVersionName());
            values.put("versionCode", mApkInfo.getVersionCode());
            values.put("apkMd5", mApkInfo.getApkMd5());
            mSQLiteDatabase.insert("apkinfo", "apkpath", values);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public ApkInfo getApkInfoFromDb(String packageName) {
        try {
            if (packageName == null) return null;
            Cursor cursor = mSQLiteDatabase.query("apkinfo",
                    new String[]{"apkpath", "apkName", "packageName", "lanchactivity", "versionName",
                            "versionCode", "apkMd5"}, "packageName = ?",
                    new String[]{packageName}, null,
                    null, null);
            if (cursor == null) return null;
            // The unique package name allows at most one row, so only the first is read.
            if (cursor.moveToFirst()) {
                ApkInfo mApkInfo = new ApkInfo();
                mApkInfo.setApkpath(cursor.getString(cursor.getColumnIndex("apkpath")));
                mApkInfo.setApkName(cursor.getString(cursor.getColumnIndex("apkName")));
                mApkInfo.setPackageName(cursor.getString(cursor.getColumnIndex("packageName")));
                mApkInfo.setLanchactivity(cursor.getString(cursor.getColumnIndex("lanchactivity")));
                mApkInfo.setVersionName(cursor.getString(cursor.getColumnIndex("versionName")));
                mApkInfo.setVersionCode(cursor.getInt(cursor.getColumnIndex("versionCode")));
                mApkInfo.setApkMd5(cursor.getString(cursor.getColumnIndex("apkMd5")));
                return mApkInfo;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when the package is null, no row matches, or an exception was caught.
        return null;
    }

}
