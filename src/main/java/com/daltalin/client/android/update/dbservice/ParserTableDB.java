/*
 * Holds the SQLite schema for the parsing data and a nearby-shopping cache, and loads code types
 * from it into Globals. Each table is one definition string whose text before the first space is
 * its name, so creating and clearing work from the same arrays. onCreate builds both groups on a
 * fresh database, and initDB rebuilds or empties only the parser group. queryRegularContent reads
 * the code types sorted by codeorder and then closes the database it was given.
 */
package com.daltalin.client.android.update.dbservice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daltalin.client.android.config.Globals;
import com.daltalin.client.android.update.bean.RegularContentBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析库：码类型的正则、子表达式、替换表达式、内置html、显示资源，以及附近购物的缓存表
 */
public class ParserTableDB extends SQLiteOpenHelper {

	/**
	 * Passed to SQLiteOpenHelper; onUpgrade makes no changes, so raising this number runs no
	 * migration.
	 */
	private static final int DB_VERSION = 1;

	private static final String[] PARSER_TABLES = {
			"RegularContentDB (idStr TEXT, regex TEXT, ifHasChildRegex TEXT, htmlContent TEXT, "
					+ "type_en TEXT, type_ch TEXT, version INTEGER, summary TEXT, htmlURL TEXT, "
					+ "codeorder INTEGER, codetype TEXT, soreNumber INTEGER, shareText TEXT, "
					+ "scanShare TEXT, ifHasChildHtml TEXT)",
			"ChildRegexTableDB (idStr TEXT, regexPid TEXT, regexContent TEXT)",
			"InsteadRegularTableDB (idStr TEXT, regexGroupID TEXT, regexReplaceName TEXT, regexPid TEXT)",
			"HtmlChildTableDB (idStr TEXT, htmlPid TEXT, htmlPath TEXT)",
			"displayresource (id TEXT, res_url TEXT, pid TEXT, platform TEXT, flag TEXT, type TEXT, "
					+ "baseurl TEXT, filename TEXT, version INTEGER)" };

	private static final String[] SHOPPING_TABLES = {
			"Near_Meta_Info (city_id TEXT, city_name TEXT, save_time TEXT)",
			"Near_Banner_Str (city_id TEXT, banner_json_str TEXT)",
			"Near_Act_Str (city_id TEXT, act_json_str TEXT)",
			"Near_City_List (save_time INTEGER, city_list_str TEXT)" };

	public ParserTableDB(Context context, int cacheFlag, String dbName) {
		super(context, dbName, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db, PARSER_TABLES);
		initShoppingDB(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void initShoppingDB(SQLiteDatabase db) {
		createTables(db, SHOPPING_TABLES);
	}

	/**
	 * 建立解析表，备用库先清空其中的数据
	 */
	public void initDB(SQLiteDatabase db, boolean isInitBackUpDB) {
		createTables(db, PARSER_TABLES);
		if (isInitBackUpDB) {
			for (String table : PARSER_TABLES) {
				// Takes the name before the first space, e.g. "HtmlChildTableDB (idStr TEXT, ...)"
				// gives HtmlChildTableDB; a null where clause deletes every row but keeps the
				// table.
				db.delete(table.substring(0, table.indexOf(' ')), null, null);
			}
		}
	}

	private void createTables(SQLiteDatabase db, String[] tables) {
		for (String table : tables) {
			// IF NOT EXISTS lets initDB run this on a database that already has the tables.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + table);
		}
	}

	/**
	 * 按codeorder读取码类型到Globals，并关闭db
	 */
	public void queryRegularContent(SQLiteDatabase db, boolean isQuery) {
		// When isQuery is false nothing is read, but the database is still closed below.
		if (isQuery) {
			List<RegularContentBean> list = new ArrayList<RegularContentBean>();
			// Null columns select all of them, and ascending codeorder puts lower orders first;
			// only seven columns are copied into each bean.
			Cursor cursor = db.query("RegularContentDB", null, null, null, null, null, "codeorder");
			while (cursor.moveToNext()) {
				RegularContentBean bean = new RegularContentBean();
				bean.setIdStr(cursor.getString(cursor.getColumnIndex("idStr")));
				bean.setRegex(cursor.getString(cursor.getColumnIndex("regex")));
				bean.setType_en(cursor.getString(cursor.getColumnIndex("type_en")));
				bean.setType_ch(cursor.getString(cursor.getColumnIndex("type_ch")));
				bean.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
				bean.setOrder(cursor.getInt(cursor.getColumnIndex("codeorder")));
				bean.setCodetype(cursor.getString(cursor.getColumnIndex("codetype")));
				list.add(bean);
			}
			cursor.close();
			// Replaces the global list as a whole, which becomes empty rather than null when the
			// table has no rows.
			Globals.regularContentList = list;
		}
		// Closes the caller's database, so the caller must not use it after this call.
		db.close();
	}
}
