/*
 * Creates the app's five local tables and keeps them current by adding any column listed in
 * ADD_COLUMNS that a table lacks. onCreate and onUpgrade run the same statements. Each statement
 * checks first for an existing table, sequence row or column, so repeating them keeps existing
 * rows.
 */
package com.ixvevio.menpiao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//本地数据库：行程主表、行程记录表、版本、微博授权、浏览历史
public class SQLiteHelper extends SQLiteOpenHelper {
	static final String DB_NAME = "ixvevio_menpiao.db";
	//后加的字段：表名、字段名、类型（旧库中没有时补上）
	static final String[][] ADD_COLUMNS = {
		{"ixvevio_XCmaster", "izwtj", "INTEGER DEFAULT 0"},
		{"ixvevio_XCmaster", "cFYPrice", "REAL DEFAULT 0"},
		{"ixvevio_XCdetail", "cFYSort", "TEXT"},
		{"ixvevio_XCdetail", "cFYSortLinkID", "TEXT"},
		{"ixvevio_XCdetail", "cFYPrice", "REAL DEFAULT 0"},
		{"ixvevio_XCdetail", "iFYNum", "INTEGER DEFAULT 0"},
	};
	
	public SQLiteHelper(Context context) {
		// The schema version stays at 1. Columns beyond the CREATE statements arrive through
		// addcolumns, not through the version number.
		super(context, DB_NAME, null, 1);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		//行程主表，idxc为网上的行程ID
		db.execSQL("CREATE TABLE IF NOT EXISTS ixvevio_XCmaster (autoid INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "idxc INTEGER DEFAULT 0,vno TEXT,vname TEXT,vimgpath TEXT DEFAULT '',dstartdate TEXT,"
				+ "vstartlat TEXT DEFAULT '',vstartlng TEXT DEFAULT '',vstartadd TEXT DEFAULT '',"
				+ "isoff INTEGER DEFAULT 1,isopen INTEGER DEFAULT 1,ispush INTEGER DEFAULT 0)");
		//本地行程ID从2起：本地列表的默认项用ID 1，ID大于1的行才能删除
		db.execSQL("INSERT INTO sqlite_sequence (name,seq) SELECT 'ixvevio_XCmaster',1"
				+ " WHERE NOT EXISTS (SELECT 1 FROM sqlite_sequence WHERE name='ixvevio_XCmaster')");
		//行程记录表，useridxc为本地行程ID，auidxc为网上行程ID，idxc为网上记录ID
		db.execSQL("CREATE TABLE IF NOT EXISTS ixvevio_XCdetail (autoid INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "useridxc INTEGER,auidxc INTEGER DEFAULT 0,idxc INTEGER DEFAULT 0,vno TEXT,vrecadd TEXT,"
				+ "vtian TEXT,drecdate TEXT,vreclat TEXT,vreclng TEXT,vcontext TEXT,vimgpath TEXT DEFAULT '',"
				+ "isweibo INTEGER DEFAULT 0,isopen INTEGER DEFAULT 1,isfengmian INTEGER DEFAULT 0,"
				+ "isimg INTEGER DEFAULT 0,ispush INTEGER DEFAULT 0,cRemark1 TEXT DEFAULT '0')");
		//启动图片版本
		db.execSQL("CREATE TABLE IF NOT EXISTS ixvevio_version (autoid INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "vdate TEXT,vpicurl TEXT,vpicpath TEXT,ispic TEXT,vcolor TEXT,iscolor TEXT)");
		//微博授权，ilb 1新浪 2腾讯
		db.execSQL("CREATE TABLE IF NOT EXISTS ixvevio_weibo (autoid INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "vno TEXT,ilb INTEGER,vtoken TEXT,vexpires TEXT,vuid TEXT,vkey TEXT,vdate TEXT)");
		//浏览历史
		db.execSQL("CREATE TABLE IF NOT EXISTS ixvevio_history (autoid INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "ilb TEXT,vlinkid TEXT,vdate TEXT)");
		// Runs last so the ALTER statements see the tables just created. On a new database all six
		// listed columns are missing and get added, so addcolumns returns 6.
		addcolumns(db);
	}
	
	//补上表中缺少的字段，返回补上的个数
	static int addcolumns(SQLiteDatabase db) {
		int tmp_count = 0;
		for (String[] tmp_col : ADD_COLUMNS) {
			boolean tmp_has = false;
			Cursor c = db.rawQuery("PRAGMA table_info(" + tmp_col[0] + ")", null);
			while (c.moveToNext()) {
				// The match ignores case, in line with SQLite's treatment of column names.
				if (c.getString(c.getColumnIndex("name")).equalsIgnoreCase(tmp_col[1])) tmp_has = true;
			}
			c.close();
			if (!tmp_has) {
				// Existing rows get the given default, or NULL where the type names none.
				db.execSQL("ALTER TABLE " + tmp_col[0] + " ADD COLUMN " + tmp_col[1] + " " + tmp_col[2]);
				tmp_count++;
			}
		}
		return tmp_count;
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Rerunning onCreate leaves existing tables and rows in place and only adds what is
		// missing.
		onCreate(db);
	}
}
