/*
 * Stores push messages and failed request URLs in a SQLite file on external storage, opened
 * directly by its path. getInstance builds one shared instance and fixes the file name once. Each
 * data method then calls openDb, which reopens the shared static handle if needed, runs its query
 * or write, and calls cleanup in finally to close the handle again; a successful rawQuery is the
 * exception and leaves it open. Methods that call isMessageExist first must call openDb
 * afterwards, because that check closes the handle. The unread count, last update time and message
 * list also include rows whose GAME_ID is 0.
 */
package com.ixlero.sdk.slidebar.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.ixlero.sdk.slidebar.module.SlidebarGamePushSingleM;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SlidebarDB {

	public static final String DB_NAME = "slidebarDB";
	public static final String MESSAGE = "message";
	public static final String FAILINFO = "failInfo";
	/**
	 * The version is never passed to SQLite; it only picks the file name, and raising it makes
	 * creatAndInitDB delete the file named after the previous version.
	 */
	public static final int DB_VERSION = 3;
	/**
	 * getMessageList reads the cursor by position, so this order must hold, from index 1 GAME_ID
	 * through index 14 GAME_DOWNLOAD.
	 */
	private static final String[] message_s = { "_id", "GAME_ID",
			"MESSAGE_ID", "TITLE", "PUBLISH_TIME", "OPEN_TYPE", "ICON_URL",
			"CLICK_URL", "CONTENT", "STATUS", "GAME_FLAG", "FREQUENCY",
			"IS_READ", "LAST_UPDATE_TIME", "GAME_DOWNLOAD" };
	private static final String[] failInfo_s = { "_id", "REQUEST_URL" };
	/**
	 * One handle is shared by all instances; openDb sets it and cleanup nulls it, so it is usually
	 * null or closed between calls.
	 */
	private static SQLiteDatabase db = null;
	/**
	 * getInstance appends the version-code suffix to both file paths; until then they end in the
	 * bare version number.
	 */
	private static String OLD_DB_FILE = Environment
			.getExternalStorageDirectory()
			+ "/ppsslidebar/databases/"
			+ DB_NAME + "_" + (DB_VERSION - 1);
	private static String DB_FILE = Environment.getExternalStorageDirectory()
			+ "/ppsslidebar/databases/" + DB_NAME + "_" + DB_VERSION;
	private static final String DB_PATH = Environment
			.getExternalStorageDirectory() + "/ppsslidebar/databases/";

	static SlidebarDB mSlidebarDB;

	static Context context;

	/**
	 * This is only a default; getInstance replaces it from the string resource before it is used.
	 */
	static String slidebarVersionCode = "2";

	/**
	 * 以单例模式获取SlidebarDB对象
	 * 
	 * @param context
	 * @return SlidebarDB 对象实例
	 */
	public static synchronized SlidebarDB getInstance(Context mcontext) {

		// The suffix is appended only inside this branch, so it is added once per process.
		// Example: with resource value 5, DB_FILE ends in slidebarDB_35 and OLD_DB_FILE in
		// slidebarDB_25.
		if (mSlidebarDB == null) {
			slidebarVersionCode = mcontext.getString(PPSResourcesUtil
					.getStringId(mcontext, "slidebar_versioncode"));
			// 将版本号附加到数据库文件名中
			OLD_DB_FILE = OLD_DB_FILE + slidebarVersionCode;
			DB_FILE = DB_FILE + slidebarVersionCode;

			// The names must already be final here, because the constructor opens the database at
			// DB_FILE.
			mSlidebarDB = new SlidebarDB(mcontext);
			context = mcontext;
		}

		// This runs on every call, so a handle closed by cleanup is reopened before the instance
		// is returned.
		openDb();

		return mSlidebarDB;
	}

	/**
	 * 打开数据库
	 */
	public synchronized static boolean openDb() {
		// Returns true only when an open handle exists. Any exception yields false, and callers
		// then skip their work and return an empty or zero value.
		try {
			if (db == null || !db.isOpen())
				db = creatAndInitDB();
			if (db != null && db.isOpen())
				return true;
		} catch (Exception e) {
			return false;
		}

		return false;
	}

	/**
	 * SlidebarDB的构造函数，打开数据库
	 * 
	 * @param context
	 */
	public SlidebarDB(Context context) {
		super();
		openDb();
	}

	/**
	 * 
	 * 关闭数据库
	 * 
	 */
	public synchronized static void cleanup() {
		try {
			// Setting db to null after closing it lets openDb recreate it on the next call.
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通过id来判断是否message已经存在了数据库中
	 * 
	 * @param MESSAGE_ID
	 * @return boolean 是否在数据库中
	 */
	public synchronized boolean isMessageExist(String MESSAGE_ID, String GAME_ID) {
		if (StringUtil.isEmpty(MESSAGE_ID))
			return false;
		if (StringUtil.isEmpty(GAME_ID))
			return false;
		Cursor c = null;
		try {
			if (!openDb())
				return false;
			// Both ids must match, and here GAME_ID 0 is not treated as shared.
			c = db.query(MESSAGE, new String[] { "MESSAGE_ID" },
					"MESSAGE_ID = ? and GAME_ID = ?", new String[] {
							MESSAGE_ID, GAME_ID }, null, null, null, null);

			if (c.getCount() > 0 && c.moveToNext())
				return true;
			else
				return false;

		} catch (Exception e) {
			return false;
		} finally {
			if (c != null && !c.isClosed())
				c.close();

			// This closes the shared handle even when a match is found.
			cleanup();
		}
	}

	/**
	 * 获取当前游戏的数据库中未读消息的数目
	 * 
	 * @return int 未读消息个数
	 */
	public synchronized int getUnReadMessageNum(String GAME_ID) {
		if (StringUtil.isEmpty(GAME_ID))
			return 0;
		Cursor c = null;
		int count = 0;
		try {
			if (!openDb())
				return 0;
			// count(*) always yields one row, so count is 0 when nothing matches; IN (?,0) also
			// counts unread rows with GAME_ID 0 for every game.
			c = db.query(MESSAGE, new String[] { "count(*)" },
					"IS_READ = 0 and GAME_ID in (?,0)",
					new String[] { GAME_ID }, null, null, null, null);

			if (c.getCount() > 0 && c.moveToNext())
				count = c.getInt(0);
		} catch (Exception e) {
			return 0;

		} finally {
			if (c != null && !c.isClosed())
				c.close();

			cleanup();
		}
		return count;
	}

	/**
	 * 获取该游戏当前在数据库中最大的最后更新时间
	 * 
	 * @return String 最后更新时间
	 */
	public synchronized String getLastUpdateTime(String GAME_ID) {
		if (StringUtil.isEmpty(GAME_ID))
			return "";
		Cursor c = null;
		try {
			if (!openDb())
				return "";

			// The column holds text, so max compares values as strings. With no matching rows
			// SQLite still returns one row holding NULL, so the result is then null rather than an
			// empty string.
			c = db.query(MESSAGE,
					new String[] { "max(LAST_UPDATE_TIME)" },
					"GAME_ID = ? or GAME_ID = ?", new String[] { GAME_ID, "0" },
					null, null, null, null);

			if (c.getCount() > 0 && c.moveToNext()) {
				return c.getString(0);
			} else {
				return "";
			}
		} catch (Exception e) {
			return "";
		} finally {
			if (c != null && !c.isClosed())
				c.close();

			cleanup();
		}
	}

	/**
	 * 执行一条sql语句
	 * 
	 * @param sql
	 * @param selectionArgs
	 * @return Cursor sql执行结果，失败时为null
	 * @throws NullPointerException
	 */
	public synchronized Cursor rawQuery(String sql, String[] selectionArgs)
			throws NullPointerException {
		if (StringUtil.isEmpty(sql))
			return null;
		try {
			Cursor c = null;

			if (!openDb())
				return null;

			// On success the handle stays open and the caller must close the returned cursor;
			// cleanup runs only when the query throws.
			c = db.rawQuery(sql, selectionArgs);

			if (c != null)
				return c;
			else
				return null;
		} catch (Exception e) {
			cleanup();
		}
		return null;
	}

	/**
	 * 把message的is_read字段置为1
	 * 
	 * @param MESSAGE_ID
	 */
	public synchronized void setMessageIsRead(String MESSAGE_ID, String GAME_ID) {
		try {
			if (!isMessageExist(MESSAGE_ID, GAME_ID))
				return;

			// isMessageExist closed the handle in its finally block, so it must be reopened before
			// the update.
			if (!openDb())
				return;

			ContentValues values = new ContentValues();
			values.put("IS_READ", 1);

			db.update(MESSAGE, values, "MESSAGE_ID =? and GAME_ID = ?",
					new String[] { MESSAGE_ID, GAME_ID });

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cleanup();
		}
	}

	/**
	 * 获取该游戏的所有push消息list
	 * 
	 * @param game_id
	 * @return List<SlidebarGamePushSingleM> push消息列表 每个child为每条message
	 * @throws NullPointerException
	 */
	public synchronized List<SlidebarGamePushSingleM> getMessageList(
			String game_id) throws NullPointerException {
		Cursor c = null;
		try {
			if (!openDb())
				return null;

			// ORDER BY is appended to the selection text, so rows come back sorted by PUBLISH_TIME
			// as text, highest first, with this game's rows and GAME_ID 0 rows in one list.
			c = db.query(MESSAGE, message_s, "GAME_ID = ? or GAME_ID = ? order by "
					+ "PUBLISH_TIME" + " desc", new String[] { game_id, "0" },
					null, null, null, null);
			List<SlidebarGamePushSingleM> messageList = new ArrayList<SlidebarGamePushSingleM>();
			while (c.getCount() > 0 && c.moveToNext()) {
				SlidebarGamePushSingleM message = new SlidebarGamePushSingleM();
				message.setGAME_ID(c.getString(1));
				message.setMESSAGE_ID(c.getString(2));
				message.setTITLE(c.getString(3));
				message.setPUBLISH_TIME(c.getString(4));
				message.setOPEN_TYPE(c.getString(5));
				message.setICON_URL(c.getString(6));
				message.setCLICK_URL(c.getString(7));
				message.setCONTENT(c.getString(8));
				message.setSTATUS(c.getString(9));
				message.setGAME_FLAG(c.getString(10));
				message.setFREQUENCY(c.getString(11));
				// IS_READ is the only field read as an int; the INTEGER column stores the text
				// digits written by insertMessage as numbers.
				message.setIsRead(c.getInt(12));
				message.setLast_updated(c.getString(13));
				message.setGAME_DOWNLOAD(c.getString(14));

				messageList.add(message);
			}

			// An empty list means no rows matched; null means the database could not be opened or
			// the read failed.
			return messageList;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed())
				c.close();
			cleanup();
		}
		return null;
	}

	/**
	 * 把message的list插入到数据库中
	 * 
	 * @param list
	 */
	public synchronized void insertMessageList(
			List<SlidebarGamePushSingleM> list) {
		// Each message is inserted on its own, which opens and closes the database once per item
		// and skips items already stored.
		if (list == null || list.size() == 0)
			return;
		int size = list.size();

		for (int i = 0; i < size; i++) {
			insertMessage(list.get(i));
		}

	}

	/**
	 * 把单条message插入到数据库中 如果已存在则不插入
	 * 
	 * @param message
	 */
	public synchronized void insertMessage(SlidebarGamePushSingleM message) {
		try {
			if (message == null)
				return;

			// Duplicates are matched on MESSAGE_ID plus GAME_ID, so the same message id under
			// another game is still inserted; this check closes the handle, hence the openDb
			// below.
			if (isMessageExist(message.getMESSAGE_ID(), message.getGAME_ID()))
				return;

			if (!openDb())
				return;

			ContentValues values = new ContentValues();
			values.put("GAME_ID", message.getGAME_ID());
			values.put("MESSAGE_ID", message.getMESSAGE_ID());
			values.put("TITLE", message.getTITLE());
			// Appending "" turns each of these values into a String before it is stored.
			values.put("PUBLISH_TIME", message.getPUBLISH_TIME() + "");
			values.put("OPEN_TYPE", message.getOPEN_TYPE() + "");
			values.put("ICON_URL", message.getICON_URL() + "");
			values.put("CLICK_URL", message.getCLICK_URL() + "");
			values.put("CONTENT", message.getCONTENT() + "");
			values.put("STATUS", message.getSTATUS() + "");
			values.put("GAME_FLAG", message.getGAME_FLAG() + "");
			values.put("FREQUENCY", message.getFREQUENCY() + "");
			values.put("IS_READ", message.getIsRead() + "");
			values.put("LAST_UPDATE_TIME", message.getLast_updated() + "");
			values.put("GAME_DOWNLOAD", message.getGAME_DOWNLOAD() + "");

			// GAME_ID is passed as the null-column hack SQLite needs for an empty insert; the
			// values here always hold entries.
			db.insert(MESSAGE, "GAME_ID", values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cleanup();
		}
	}

	/**
	 * Empties whatever table name is given, such as MESSAGE or FAILINFO; exceptions are caught
	 * without logging and the handle is closed afterwards.
	 */
	public synchronized void delete(String table) {

		try {
			if (!openDb())
				return;

			db.delete(table, null, null);

		} catch (Exception e) {
		} finally {
			cleanup();
		}

	}

	/**
	 * 清空message表
	 */
	public synchronized void deleteAll() {
		try {
			if (!openDb())
				return;

			db.delete(MESSAGE, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cleanup();
		}
	}

	/**
	 * 创建并初始化数据库，创建两个表格，并返回SQLite对象
	 * 
	 * @return SQLiteDatabase 数据库对象
	 */
	private static synchronized SQLiteDatabase creatAndInitDB() {
		try {
			// The directory tree is created first, because CREATE_IF_NECESSARY creates only the
			// database file and not its folders.
			File filePath = new File(DB_PATH);
			if (!filePath.exists())
				filePath.mkdirs();

			// Removes the file of the previous DB_VERSION that has the same version-code suffix; a
			// failure here is logged and opening continues.
			try {
				File oldFilePath = new File(OLD_DB_FILE);
				if (oldFilePath.exists())
					oldFilePath.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}

			SQLiteDatabase mSQLiteDatabase = SQLiteDatabase.openDatabase(
					DB_FILE, null, SQLiteDatabase.OPEN_READWRITE
							| SQLiteDatabase.CREATE_IF_NECESSARY);
			// IF NOT EXISTS lets both statements run on every reopen without error when the tables
			// already exist.
			mSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + MESSAGE
					+ "(_id integer primary key autoincrement, "
					+ "GAME_ID integer, " + "MESSAGE_ID integer, "
					+ "TITLE text, " + "PUBLISH_TIME VARCHAR(255),"
					+ "OPEN_TYPE integer," + "ICON_URL text," + "CLICK_URL text,"
					+ "CONTENT text," + "STATUS integer," + "GAME_FLAG text,"
					+ "FREQUENCY INTEGER," + "IS_READ INTEGER,"
					+ "LAST_UPDATE_TIME VARCHAR(255)," + "GAME_DOWNLOAD TEXT"
					+ ")");

			mSQLiteDatabase
					.execSQL("CREATE TABLE IF NOT EXISTS "
							+ FAILINFO
							+ "(_id integer primary key autoincrement, "
							+ "REQUEST_URL text)");

			return mSQLiteDatabase;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A null return makes openDb report false.
		return null;
	}

	/**
	 * 数据库更新failInfo表
	 * 
	 * @param Message
	 */
	public synchronized void insertFailInfo(String Message) {
		try {
			if (!openDb())
				return;
			ContentValues values = new ContentValues();
			values.put("REQUEST_URL", Message);

			// No uniqueness is checked, so the same URL can be stored more than once.
			db.insert(FAILINFO, "REQUEST_URL", values);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cleanup();
		}
	}

	/**
	 * 获取failInfo表全部内容
	 * 
	 * @return List<String> failInfo表信息列表
	 */
	public synchronized List<String> getFailInfo() {
		Cursor c = null;
		List<String> failInfo = new ArrayList<String>();
		try {
			if (!openDb())
				return null;

			c = db.query(FAILINFO, new String[] { "*" }, null, null, null, null,
					null);
			while (c.getCount() > 0 && c.moveToNext()) {

				// Column 0 is _id and column 1 is REQUEST_URL.
				failInfo.add(c.getString(1));
			}
			return failInfo;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed())
				c.close();
			cleanup();
		}
		return null;
	}

	/**
	 * 删除failInfo表里的信息
	 */
	public synchronized void delFailInfo(String URL) {
		try {
			if (!openDb())
				return;
			// Removes every row whose REQUEST_URL equals the given text, including duplicates.
			db.delete(FAILINFO, "REQUEST_URL = ?", new String[] { URL });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cleanup();
		}
	}

}
