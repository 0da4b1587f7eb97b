/*
 * Records request URLs and payment parameters into a SQLite database on external storage, but only
 * when a tester switch is on. The static initializer runs once at class load: it needs mounted
 * storage, reads the tester flag from ppsgame/config.properties, and if it is true makes sure
 * ppslog.db exists with its tables and stores the file's path in LOG_SQLITE_PATH. Both write
 * methods check RECORDLOG, open the database, insert one row inside a transaction and close it
 * again, so no connection is held between calls. Both are synchronized on the class, so their
 * writes never overlap. The flag is read only once, so a change to the config file takes effect
 * only when the class is next loaded.
 */
package com.ixlero.sdk.util;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * 游戏运营人员日志记录工具
 * 
 * 日志需要运营人员手动去开启，开启sd卡ppsgame目录下的config.properties中的tester开关
 * 
 */
public class PPSLog {

    /**
     * 只在tester开关打开时创建日志数据库
     */

    private static String LOG_SQLITE_PATH = "";
    /**
     * Gate for both write methods: first set from the storage state, then replaced by the tester
     * flag, and never changed after the static block.
     */
    private static boolean RECORDLOG = false;
    /**
     * Table for request logs; action holds the data_type parameter taken from the URL, or an empty
     * string when there is none.
     */
    private static String CREATELOGTABLE = "CREATE TABLE IF NOT EXISTS \"PPSLOG\" ("
            + "\"_id\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL ,"
            + " \"gameid\" VARCHAR NOT NULL ,"
            + " \"data_url\" VARCHAR NOT NULL,"
            + " \"action\" VARCHAR NOT NULL,"
            + " \"status\" VARCHAR NOT NULL ,"
            + " \"post_time\" VARCHAR )";

    /**
     * Table for payment logs; the payment parameters go into data_url and the mapping flag is
     * stored as text.
     */
    private static String CREATEPAYMENTTABLE = "CREATE TABLE IF NOT EXISTS \"PPSPAYMENT\" ("
            + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + " \"gameid\" VARCHAR NOT NULL, \"data_url\" VARCHAR NOT NULL, \"channel\" VARCHAR NOT NULL,"
            + " \"payment_time\" VARCHAR, \"mapping\" VARCHAR,"
            + " \"serverid\" VARCHAR NOT NULL)";

    static {
        RECORDLOG = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (RECORDLOG) {
            File sdFile = Environment.getExternalStorageDirectory();
            sdFile = new File(sdFile.getPath() + "/ppsgame");
            if (!sdFile.exists()) {
                // The directory is created whenever storage is mounted, even if logging ends up
                // disabled.
                sdFile.mkdirs();
            }

            String confFileStr = sdFile.getPath() + "/config.properties";

            File confFile = new File(confFileStr);

            if (confFile.exists()) {
                try {
                    InputStream in = new FileInputStream(confFile);
                    Properties p = new Properties();
                    p.load(in);
                    // Only the text true, in any case, turns logging on; a missing key, yes or 1
                    // all give false.
                    RECORDLOG = Boolean.parseBoolean(p.getProperty("tester",
                            "false"));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    RECORDLOG = false;
                } catch (IOException e) {
                    e.printStackTrace();
                    RECORDLOG = false;
                }
            } else {
                // With no config file logging stays off, so it has to be enabled by placing that
                // file on storage.
                RECORDLOG = false;
            }

            if (RECORDLOG) {
                String sqliteFileStr = sdFile.getPath() + "/ppslog.db";
                File sqliteFile = new File(sqliteFileStr);
                try {
                    // A new file gets both tables, while an existing file only runs the payment
                    // statement, which IF NOT EXISTS turns into a no-op when that table is already
                    // there.
                    if (!sqliteFile.exists()) {
                        sqliteFile.createNewFile();

                        SQLiteDatabase mysql = SQLiteDatabase.openOrCreateDatabase(
                                sqliteFile, null);
                        mysql.execSQL(CREATELOGTABLE);
                        mysql.execSQL(CREATEPAYMENTTABLE);
                        mysql.close();
                    } else {
                        SQLiteDatabase mysql = SQLiteDatabase.openOrCreateDatabase(
                                sqliteFile, null);
                        mysql.execSQL(CREATEPAYMENTTABLE);
                        mysql.close();
                    }
                    // The path is stored only when the table statements ran without an
                    // IOException.
                    LOG_SQLITE_PATH = sqliteFile.getPath();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * 将http地址中的data_type解析出来，将http地址写入数据库
     * 
     * @param gameid
     * @param url
     * @param status
     */
    public synchronized static void writeToSqlite(String gameid, String url,
            String status) {
        if (RECORDLOG) {
            String action = "";
            // Example: for a URL ending in ?x=1&data_type=login the split gives two parts, the
            // query splits into x=1 and data_type=login, and action becomes login. A URL with no
            // question mark, or with more than one, keeps an empty action.
            String[] url_parts = url.split("\\?");
            if (url_parts.length == 2) {
                String[] params = url_parts[1].split("&");
                for (int i = 0; i < params.length; i++) {
                    String[] temp = params[i].split("=");
                    // A pair such as data_type= splits into a single element and is skipped, so an
                    // empty value never sets the action.
                    if (temp.length == 2) {
                        if ("data_type".equals(temp[0])) {
                            action = temp[1];
                            break;
                        }
                    }
                }
            }

            // The database is opened and closed on every call, which together with synchronized
            // keeps one connection open at a time.
            File sqlite = new File(LOG_SQLITE_PATH);
            try {
                SQLiteDatabase mysql = SQLiteDatabase.openOrCreateDatabase(
                        sqlite, null);
                mysql.beginTransaction();
                // The timestamp is stored as local-time text in this pattern, and a new formatter
                // is created for each call.
                SimpleDateFormat df = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");

                ContentValues value = new ContentValues();
                value.put("gameid", gameid);
                value.put("data_url", url);
                value.put("action", action);
                value.put("status", status);
                value.put("post_time", df.format(new Date()));

                mysql.insert("PPSLOG", null, value);

                // Marking the transaction successful before endTransaction is what commits the
                // insert.
                mysql.setTransactionSuccessful();
                mysql.endTransaction();
                mysql.close();
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将支付发送到服务器的参数记录到sd卡上的日志数据库
     * 
     * @param gameid
     * @param payParam
     *            //支付参数
     * @param channel
     *            //支付通道
     * @param serverid
     *            //服务器id
     * @param isMapping
     *            //是否支付映射
     */
    public synchronized static void writePyamentLogToSqlite(String gameid,
            String payParam, String channel, String serverid, boolean isMapping) {
        if (RECORDLOG) {

            File sqlite = new File(LOG_SQLITE_PATH);
            try {
                SQLiteDatabase mysql = SQLiteDatabase.openOrCreateDatabase(
                        sqlite, null);
                mysql.beginTransaction();
                SimpleDateFormat df = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");

                ContentValues value = new ContentValues();
                value.put("gameid", gameid);
                // The payment parameters reuse the data_url column name, matching the request
                // table.
                value.put("data_url", payParam);
                value.put("channel", channel);
                value.put("serverid", serverid);
                value.put("payment_time", df.format(new Date()));
                // The boolean is stored as the text true or false.
                value.put("mapping", String.valueOf(isMapping));

                mysql.insert("PPSPAYMENT", null, value);

                mysql.setTransactionSuccessful();
                mysql.endTransaction();
                mysql.close();
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
    }

}
