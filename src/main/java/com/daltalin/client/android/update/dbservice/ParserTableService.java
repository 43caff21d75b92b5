/*
 * Wraps a ParserTableDB helper picked from a stored CacheFlag preference and a backup switch. It
 * offers existence checks, upserts and reads for scan-parsing tables (regular content, replacement
 * rules, child regexes, child HTML, display resources) and per-city nearby caches. Most methods
 * open a handle from the helper, run their query or write, and close the handle before returning.
 * Each upsert first calls the matching checkHas method, which opens and closes its own handle, and
 * then opens a writable handle to insert or update. The methods that take a cacheFlag argument
 * build a separate helper for that flag and do not use the one made in the constructor.
 */
package com.daltalin.client.android.update.dbservice;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.daltalin.client.android.bean.NearCity;
import com.daltalin.client.android.config.Constants;
import com.daltalin.client.android.exception.ExceptionUtils;
import com.daltalin.client.android.update.bean.ChildRegexBean;
import com.daltalin.client.android.update.bean.HtmlChildBean;
import com.daltalin.client.android.update.bean.InsteadRegularBean;
import com.daltalin.client.android.update.bean.RegularBean;
import com.daltalin.client.android.update.bean.RegularContentBean;
import com.daltalin.client.android.update.bean.ResBean;
import com.daltalin.client.android.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ParserTableService {


	private static String TAG = "ParserTableService";
	
	/**
	 * Used to read preferences, to build helpers for other cache flags and to report caught
	 * exceptions.
	 */
	private Context context;
	
	/**
	 * Helper for the file chosen in the constructor. Every method without a cacheFlag argument
	 * reads and writes through it.
	 */
	private ParserTableDB parserTableDB;
	
	/**
	 * Cap on cities kept in Near_Meta_Info, applied by insertToNearAllInfo after each insert.
	 */
	private static int NEAR_DATA_MAX_COUNT = 10;

	// 0为备用库，1为主库
	private int cacheFlag = 1;
	
	public ParserTableService(Context context, boolean isBackUp) {
		this.context = context;
		SharedPreferences tempSp = context.getSharedPreferences("daltalin", Context.MODE_PRIVATE);
		// With no stored CacheFlag, the main-library mapping (1) is used. The flag is read only
		// here, so a later change to the preference affects only new instances.
		cacheFlag = tempSp.getInt("CacheFlag", 1);
		// isBackUp selects the other of the two files for the same flag. See getParserDBName for
		// the mapping.
		String dbName = getParserDBName(cacheFlag, isBackUp);
		parserTableDB = new ParserTableDB(context, cacheFlag, dbName);
	}

	/**
	 * 根据flag，返回对应的解析库的名字
	 * @param cacheFlag flag == 1，返回主库名字;flag == 0，返回备用库名字
	 * @param isBackUp 是否是备用库
	 */
	private String getParserDBName(int cacheFlag, boolean isBackUp) {
		String dbPath = null;
		// Any flag other than 1 takes the else branch and behaves like 0. With flag 0 the mapping
		// is swapped, so (0, false) returns DB_TWODCODE_RESOURCE_BACKUP_NAME and (0, true) returns
		// DB_TWODCODE_RESOURCE_NAME.
		if (cacheFlag == 1) {
			if (isBackUp) {
				dbPath = Constants.DB_TWODCODE_RESOURCE_BACKUP_NAME;
			}else {
				dbPath = Constants.DB_TWODCODE_RESOURCE_NAME;
			}
		}else {
			if (isBackUp) {
				dbPath = Constants.DB_TWODCODE_RESOURCE_NAME;
			}else {
				dbPath = Constants.DB_TWODCODE_RESOURCE_BACKUP_NAME;
			}
		}
		return dbPath;
	}

	/**
	 * Runs the helper's shopping-table setup on a writable handle and closes that handle once the
	 * setup returns.
	 */
	public void initShoppingDB(){
		SQLiteDatabase db = parserTableDB.getWritableDatabase();
		parserTableDB.initShoppingDB(db);
		closeDB(db);
	}
	/**
	 * Runs the same test as checkHasRegularContent, but releases the handle and cursor in finally,
	 * so they are closed even when the query throws. Any exception returns false.
	 */
	public boolean checkHasRegularContentRecord( String idStr) {

		boolean flag = false;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			String table_name = "RegularContentDB";
			db = parserTableDB.getReadableDatabase();
			cursor = db.query(table_name, null, "idStr=?", new String[] { idStr }, null, null, null);
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				flag = true;
			}
			cursor.close();
		} catch (Exception e) {
			ExceptionUtils.printErrorLog(e, context,
					ParserTableService.class.getName());
		} finally {
			closeDB(db , cursor);
		}
		return flag;
	}

	/**
	 * Counts sqlite_master entries of type table with the given name. SQLite identifiers are
	 * case-insensitive, so Sqlite_master resolves to the same table. String.valueOf turns a null
	 * tabName into the text "null", so that name is searched instead of a null binding. Any
	 * exception returns false.
	 */
	public boolean tableIsExist(String tabName) {
		boolean result = false;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = parserTableDB.getReadableDatabase();
			String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =? ";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(tabName) });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}

		} catch (Exception e) {
			ExceptionUtils.printErrorLog(e, context,
					ParserTableService.class.getName());
		} finally {
			closeDB(db , cursor);
		}
		return result;
	}

	/**
	 * Delegates schema setup to the helper on a writable handle, passing through whether the
	 * backup file is being initialised.
	 */
	public void initDB(boolean isInitBackUpDB) {
		SQLiteDatabase db = parserTableDB.getWritableDatabase();
		parserTableDB.initDB(db, isInitBackUpDB);
		closeDB(db);
	}

	/**
	 * Either argument may be null when opening or querying failed. The cursor is closed only if it
	 * is still open, so callers that already closed it, such as checkHasRegularContentRecord, are
	 * not closed twice.
	 */
	private void closeDB(SQLiteDatabase db, Cursor cursor){
		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}
		if (db != null) {
			closeDB(db);
		}
	}
	
	/**
	 * Passes a readable handle from this instance's helper to ParserTableDB.queryRegularContent
	 * with isQuery set to true.
	 */
	public void queryRegularContent() {
		SQLiteDatabase db = parserTableDB.getReadableDatabase();
		parserTableDB.queryRegularContent(db , true);
	}
	/**
	 * Reads from the main-named file for the given flag (isBackUp false) through a helper built
	 * for this call only. The database this instance opened is not involved.
	 */
	public void queryRegularContent(int cacheFlag , boolean isQuery){
		String dbName = getParserDBName(cacheFlag, false);
		ParserTableDB parserTableDB= new ParserTableDB(context , cacheFlag , dbName);
		SQLiteDatabase db = parserTableDB.getReadableDatabase();
		parserTableDB.queryRegularContent(db , isQuery);
	}
	/**
	 * Calls the helper's onCreate directly on a writable handle, so table creation runs each time
	 * this method is called.
	 */
	public void initParserTableDB() {
		LogUtil.i(TAG, "initParserTableDB");
		SQLiteDatabase db = parserTableDB.getWritableDatabase();
		parserTableDB.onCreate(db);
		closeDB(db);
	}

	/**
	 * Expects a non-null handle. The two-argument overload filters out null before calling here,
	 * and a handle that is already closed is left alone.
	 */
	private void closeDB(SQLiteDatabase db) {
		if (db.isOpen()) {
			db.close();
		}
	}

	/**
	 * 查询数据库中已经存在的扫码资源
	 * 
	 * @return List
	 */
	public synchronized List<RegularBean> queryScanFileBeanList(){
		// Returns one RegularBean per RegularContentDB row, with only id and version filled. An
		// empty table gives an empty list. Exceptions are not caught and reach the caller.
		List<RegularBean> list = new ArrayList<RegularBean>();
		SQLiteDatabase db = parserTableDB.getReadableDatabase();

		String tableName = "RegularContentDB";
		Cursor cursor = db.query(tableName, null, null, null, null, null, "");

		while (cursor.moveToNext()) {
			RegularBean rb = new RegularBean();
			rb.setId(cursor.getString(cursor.getColumnIndex("idStr")));
			rb.setVer(cursor.getInt(cursor.getColumnIndex("version")));

			list.add(rb);
		}
		cursor.close();
		db.close();
		return list;
	}
	
	/**
	 * Reads displayresource from the main-named file for the given flag and keys each ResBean by
	 * its id. A repeated id keeps the last row read. A row whose id is null makes Hashtable.put
	 * throw, because Hashtable rejects null keys.
	 */
	public synchronized Hashtable<String, ResBean> queryBaseFileBeanList(int cacheFlag){
		Hashtable<String, ResBean> list = new Hashtable<String, ResBean>();
		
		String dbName = getParserDBName(cacheFlag, false);
		ParserTableDB parserTableDB = new ParserTableDB(context, cacheFlag, dbName);
		
		SQLiteDatabase db = parserTableDB.getReadableDatabase();
		
		String tableName = "displayresource";
		Cursor cursor = db.query(tableName, null, null, null, null, null, "");

		while (cursor.moveToNext()) {
			ResBean rb = new ResBean();
			String id = cursor.getString(cursor.getColumnIndex("id"));
			rb.setId(id);
			rb.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
			rb.setBaseurl(cursor.getString(cursor.getColumnIndex("baseurl")));
			rb.setRes_url(cursor.getString(cursor.getColumnIndex("res_url")));
			rb.setType(cursor.getString(cursor.getColumnIndex("type")));
			rb.setFilename(cursor.getString(cursor.getColumnIndex("filename")));

			list.put(id, rb);
		}
		cursor.close();
		db.close();
		return list;
	}
	
		
	/**
	 * 更新显示资源的存储信息，本方法会先判断数据在数据库中是否已经存在，存在则更新，否则插入
	 * 
	 * @param rb
	 */
	public boolean updateDisplayResource(ResBean rb) {
		// Returns true when the insert or update did not report -1, and false on any exception. An
		// update that matches no rows still returns true, because only -1 clears the flag.
		try {
			boolean flag = true;
			String TableName = "displayresource";
			String idStr = rb.getId();

			ContentValues initialValues = new ContentValues();
			initialValues.put("id", rb.getId());
			// res_url is built from type and filename. For example, type "image" and filename
			// "a.png" give "image/a.png" where File.separator is "/", as on Android.
			initialValues.put("res_url", rb.getType() + File.separator + rb.getFilename());
			initialValues.put("pid", rb.getPid());
			initialValues.put("platform", "android");
			initialValues.put("flag", rb.getFlag());
			initialValues.put("type", rb.getType());
			initialValues.put("baseurl", rb.getBaseurl());
			initialValues.put("filename", rb.getFilename());
			initialValues.put("version", rb.getVersion());
			
			SQLiteDatabase db = null;
			// checkHasDisplayResource opens and closes its own handle, so the writable handle is
			// opened only after it returns. A failed existence check returns false, which sends
			// the row to insert.
			if (!checkHasDisplayResource( idStr)) {
				// 将其插入
				db = parserTableDB.getWritableDatabase();
				long num = db.insert(TableName, null, initialValues);
				if (num == -1) {
					flag = false;
				}
			} else {
				db = parserTableDB.getWritableDatabase();
				long num = db.update(TableName, initialValues, "id=?", new String[] { idStr });
				if (num == -1) {
					flag = false;
				}
			}
			db.close();
			return flag;
		} catch (Exception e) {
			ExceptionUtils.printErrorLog(e, context,
					ParserTableService.class.getName());
		}
		return false;
	}
	/**
	 * 更新二维码的存储信息，本方法会先判断数据在数据库中是否已经存在，存在则更新，否则插入
	 * 
	 * @param rcBean
	 * @param rcBeanFlag
	 */
	public long updateRegularContent(RegularContentBean rcBean, int rcBeanFlag) {
		// The result is the new row id from insert or the affected-row count from update, so the
		// two can share a value such as 1. A result of -1 means the insert failed or an exception
		// was thrown before a result was stored.
		long flag = -1;
		SQLiteDatabase db = null;
		try {
			String idStr = rcBean.getIdStr();

			ContentValues initialValues = new ContentValues();
			initialValues.put("idStr", idStr);
			initialValues.put("regex", rcBean.getRegex());
			initialValues.put("ifHasChildRegex",
					rcBean.getIfHasChildRegex());
			initialValues.put("htmlContent", rcBean.getHtmlContent());
			initialValues.put("type_en", rcBean.getType_en());
			initialValues.put("type_ch", rcBean.getType_ch());
			initialValues.put("version", rcBean.getVersion());
			initialValues.put("summary", rcBean.getSummary());
			initialValues.put("htmlURL", rcBean.getHtmlURL());
			initialValues.put("codeorder", rcBean.getOrder());
			initialValues.put("codetype", rcBean.getCodetype());
			initialValues.put("soreNumber", rcBean.getSoreNumber());
			initialValues.put("shareText", rcBean.getShareText());
			initialValues.put("scanShare", rcBean.getScanShare());
			// ifHasChildHtml is written as "0" on every insert and update, whatever the bean
			// holds.
			initialValues.put("ifHasChildHtml", "0");
			String TableName = "RegularContentDB";
			// A check that throws returns false, so a read failure here leads to an insert attempt
			// rather than an update.
			if (!checkHasRegularContent(idStr,
					rcBeanFlag)) {
				db = parserTableDB.getWritableDatabase();

				flag = db.insert(TableName, null, initialValues);// 将其插入
			} else {
				db = parserTableDB.getWritableDatabase();

				flag = db.update(TableName, initialValues, "idStr=?",
						new String[] { idStr });
			}
			db.close();
		} catch (Exception e) {
			ExceptionUtils.printErrorLog(e, context,
					ParserTableService.class.getName());
		}
		return flag;
	}

	

	/**
	 * 更新二维码的替换表达式信息，本方法会先判断数据在数据库中是否已经存在，存在则更新，否则插入
	 * 
	 * @param irBean
	 */
	public long updateInsteadRegular(InsteadRegularBean irBean) {
		// Upserts one InsteadRegularTableDB row keyed by idStr. It returns the insert row id, the
		// update count, or -1 when nothing was stored.
		String TableName = "InsteadRegularTableDB";
		long flag = -1;
		SQLiteDatabase db = null;
		try {
			String idStr = irBean.getIdStr();

			ContentValues initialValues = new ContentValues();
			initialValues.put("idStr", irBean.getIdStr());
			initialValues.put("regexGroupID", irBean.getRegexGroupID());
			initialValues.put("regexReplaceName",
					irBean.getRegexReplaceName());
			initialValues.put("regexPid", irBean.getRegexPid());
			if (!checkHasInsteadRegular(idStr)) {
				db = parserTableDB.getWritableDatabase();

				flag = db.insert(TableName, null, initialValues);// 将其插入
			} else {
				db = parserTableDB.getWritableDatabase();
				flag = db.update(TableName, initialValues, "idStr=?",
						new String[] { idStr });
			}
			db.close();
		} catch (Exception e) {
			ExceptionUtils.printErrorLog(e, context,
					ParserTableService.class.getName());
		}
		return flag;
	}

	/**
	 * 更新二维码的内置html文件信息，本方法会先判断数据在数据库中是否已经存在，存在则更新，否则插入
	 * 
	 * @param hcBean
	 * @param hcBeanFlag
	 */
	public long updateHtmlChild(HtmlChildBean hcBean, int hcBeanFlag) {
		// Upserts one HtmlChildTableDB row keyed by idStr. It stores only the parent id and the
		// HTML path, and returns the same kinds of values as updateRegularContent.
		SQLiteDatabase db = null;
		String TableName = "HtmlChildTableDB";
		long flag = -1;
		try {
			ContentValues initialValues = new ContentValues();
			String idStr = hcBean.getIdStr();

			initialValues.put("idStr", hcBean.getIdStr());
			initialValues.put("htmlPid", hcBean.getHtmlPid());
			initialValues.put("htmlPath", hcBean.getHtmlPath());
			if (!checkHasHtmlChild(idStr, cacheFlag)) {
				db = parserTableDB.getWritableDatabase();

				flag = db.insert(TableName, null, initialValues);// 将其插入
			} else {
				db = parserTableDB.getWritableDatabase();
				flag = db.update(TableName, initialValues, "idStr=?",
						new String[] { idStr });
			}
			db.close();
		} catch (Exception e) {
			ExceptionUtils.printErrorLog(e, context,
					ParserTableService.class.getName());
		}
		return flag;
	}

	/**
	 * 更新二维码的子表达式信息，本方法会先判断数据在数据库中是否已经存在，存在则更新，否则插入
	 * 
	 * @param crBean
	 * @param crBeanFlag
	 */
	public long updateChildRegex(ChildRegexBean crBean, int crBeanFlag) {
		// Upserts one ChildRegexTableDB row keyed by idStr. It returns the insert row id, the
		// update count, or -1 after an exception.
		SQLiteDatabase db = null;
		String TableName = "ChildRegexTableDB";
		long flag = -1;
		try {
			ContentValues initialValues = new ContentValues();
			String idStr = crBean.getIdStr();

			initialValues.put("idStr", idStr);
			initialValues.put("regexPid", crBean.getRegexPid());
			initialValues.put("regexContent", crBean.getRegexContent());
			if (!checkHasChildRegex(idStr)) {
				db = parserTableDB.getWritableDatabase();

				flag = db.insert(TableName, null, initialValues);// 将其插入
			} else {
				db = parserTableDB.getWritableDatabase();
				flag = db.update(TableName, initialValues, "idStr=?",
						new String[] { idStr });
			}
			db.close();
		} catch (Exception e) {
			ExceptionUtils.printErrorLog(e, context,
					ParserTableService.class.getName());
		}
		return flag;
	}



	/**
	 * 更新所有显示资源的baseUrl
	 * 
	 * @param baseUrl
	 * @param rcBeanFlag
	 */
	public void updateBaseUrl(String baseUrl, int rcBeanFlag) {
		// Writes baseUrl into every displayresource row, because the where clause is null. SQLite
		// column names are case-insensitive, so baseUrl names the same column that
		// queryBaseFileBeanList reads as baseurl.
		try {

			String TableName = "displayresource";

			SQLiteDatabase db = parserTableDB.getWritableDatabase();
			ContentValues initialValues = new ContentValues();
			initialValues.put("baseUrl", baseUrl);
			db.update(TableName, initialValues, null, null);
			db.close();
		} catch (Exception e) {
			ExceptionUtils.printErrorLog(e, context,
					ParserTableService.class.getName());
		}
	}



	/**
	 * 本方法用于验证数据库中是否已经存在相关二维码的正则表达式信息
	 * 
	 * @param idStr
	 * @param rcBeanFlag
	 */
	public boolean checkHasRegularContent(String idStr, int rcBeanFlag) {

		// A record exists when the idStr query returns at least one row. Any exception returns
		// false, which the upsert callers treat as absent.
		boolean flag = false;
		try {
			String table_name = "RegularContentDB";
			SQLiteDatabase db = parserTableDB.getReadableDatabase();
			Cursor cursor = db.query(table_name, null, "idStr=?",
					new String[] { idStr }, null, null, null);
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				flag = true;
			}
			closeDB(db, cursor);
		} catch (Exception e) {
			ExceptionUtils.printErrorLog(e, context,
					ParserTableService.class.getName());
		}
		return flag;
	}

	/**
	 * Matches on the id column rather than idStr, the same key that updateDisplayResource updates
	 * by.
	 */
	public boolean checkHasDisplayResource(String idStr) {

		boolean flag = false;
		try {
			String table_name = "displayresource";
			SQLiteDatabase db = parserTableDB.getReadableDatabase();
			Cursor cursor = db.query(table_name, null, "id=?",
					new String[] { idStr }, null, null, null);
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				flag = true;
			}
			closeDB(db, cursor);
		} catch (Exception e) {
			ExceptionUtils.printErrorLog(e, context,
					ParserTableService.class.getName());
		}
		return flag;
	}

	/**
	 * 本方法用于验证数据库中是否已经存在相关二维码的替换表达式信息
	 * 
	 * @param idStr
	 */
	public boolean checkHasInsteadRegular(String idStr ) {

		boolean flag = false;
		try {
			// Looks up InsteadRegularTableDB by idStr. updateInsteadRegular uses this result to
			// choose between insert and update.
			String table_name = "InsteadRegularTableDB";
			SQLiteDatabase db = parserTableDB.getReadableDatabase();
			Cursor cursor = db.query(table_name, null, "idStr=?",
					new String[] { idStr }, null, null, null);
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				flag = true;
			}
			closeDB(db, cursor);
		} catch (Exception e) {
			ExceptionUtils.printErrorLog(e, context,
					ParserTableService.class.getName());
		}
		return flag;
	}

	/**
	 * 本方法用于验证数据库中是否已经存在相关二维码的内置html文件信息
	 * 
	 * @param idStr
	 * @param hcBeanFlag
	 */
	public boolean checkHasHtmlChild(String idStr, int hcBeanFlag) {

		boolean flag = false;
		try {
			// Looks up HtmlChildTableDB by idStr. updateHtmlChild uses this result to choose
			// between insert and update.
			String table_name = "HtmlChildTableDB";
			SQLiteDatabase db = parserTableDB.getReadableDatabase();
			Cursor cursor = db.query(table_name, null, "idStr=?",
					new String[] { idStr }, null, null, null);
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				flag = true;
			}
			closeDB(db, cursor);
		} catch (Exception e) {
			ExceptionUtils.printErrorLog(e, context,
					ParserTableService.class.getName());
		}
		return flag;
	}

	/**
	 * 本方法用于验证数据库中是否已经存在相关二维码的表达式信息
	 * 
	 * @param idStr
	 */
	public boolean checkHasChildRegex(String idStr) {

		boolean flag = false;
		try {
			// Looks up ChildRegexTableDB by idStr. updateChildRegex uses this result to choose
			// between insert and update.
			String table_name = "ChildRegexTableDB";
			SQLiteDatabase db = parserTableDB.getReadableDatabase();
			Cursor cursor = db.query(table_name, null, "idStr=?",
					new String[] { idStr }, null, null, null);
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				flag = true;
			}
			closeDB(db, cursor);
		} catch (Exception e) {
			ExceptionUtils.printErrorLog(e, context,
					ParserTableService.class.getName());
		}
		return flag;
	}

	/**
	 * 查询代码类型
	 * 
	 * @return List<String>
	 */
	public List<String> queryCodeType(int flag) {
		// Groups by type_ch so each distinct value appears once, ordered by soreNumber. An empty
		// table gives an empty list, and exceptions are not caught.
		List<String> codeTypeList = new ArrayList<String>();
		SQLiteDatabase db = parserTableDB.getReadableDatabase();
		String[] columns = { "type_ch" };

		String tableName = "RegularContentDB";
		Cursor cursor = db.query(tableName, columns, null, null, "type_ch", null,
				"soreNumber");

		while (cursor.moveToNext()) {
			String type = cursor.getString(cursor.getColumnIndex("type_ch"));

			codeTypeList.add(type);
		}
		cursor.close();
		db.close();
		return codeTypeList ;
	}
	
	/**
	 * Returns null when the city has no Near_Meta_Info row. Otherwise it returns a map with
	 * cityName and saveTime, plus bannerJsonStr and actJsonStr when those tables hold a row for
	 * the city. These keys differ from city_name and save_time used by queryNearbyMetaInfo.
	 */
	public Map<String , String> queryNearAllInfo(String cityId) {
		Map<String , String> map = null;
		SQLiteDatabase db = parserTableDB.getReadableDatabase();
		Cursor regularCursor = db.query("Near_Meta_Info", new String[] { "*" },
				"city_id=?", new String[] { cityId  },
				null, null, null);
		
		if (regularCursor.getCount()==0) {
			regularCursor.close();
			db.close();
		} else {
			// getCount() is above zero in this branch, so moveToNext succeeds and map exists
			// before the banner and act puts below use it.
			if (regularCursor.moveToNext()) {
				map = new HashMap<String, String>();
				String string = regularCursor.getString(regularCursor.getColumnIndex("city_name"));
				String string2 = regularCursor.getString(regularCursor.getColumnIndex("save_time"));
				map.put("cityName", string);
				map.put("saveTime", string2);
			}
			Cursor regularCursor2 = db.query("Near_Banner_Str", new String[] { "*" },
					"city_id=?", new String[] { cityId  },
					null, null, null);
			if (regularCursor2.moveToNext()) {
				String string = regularCursor2.getString(regularCursor2.getColumnIndex("banner_json_str"));
				map.put("bannerJsonStr", string);
			}
			Cursor regularCursor3 = db.query("Near_Act_Str", new String[] { "*" },
					"city_id=?", new String[] { cityId  },
					null, null, null);
			if (regularCursor3.moveToNext()) {
				String string = regularCursor3.getString(regularCursor3.getColumnIndex("act_json_str"));
				map.put("actJsonStr", string);
			}
			
			regularCursor.close();
			regularCursor2.close();
			regularCursor3.close();
			db.close();
		}
		return map;
	}
	
	/**
	 * Returns a map with city_name and save_time from the first matching row, or null when the
	 * city has no row.
	 */
	public Map<String , String> queryNearbyMetaInfo(String cityId){
		Map<String , String> map = null;
		SQLiteDatabase db = parserTableDB.getReadableDatabase();
		Cursor regularCursor = db.query("Near_Meta_Info", new String[] { "*" },
				"city_id=?", new String[] { cityId  },
				null, null, null);
		if(regularCursor == null){
			db.close();
		}else{
			if (regularCursor.moveToNext()) {
				map = new HashMap<String, String>();
				String city_name = regularCursor.getString(regularCursor.getColumnIndex("city_name"));
				String save_time = regularCursor.getString(regularCursor.getColumnIndex("save_time"));
				map.put("city_name", city_name);
				map.put("save_time", save_time);
				Log.i(TAG, "queryNearbyMetaInfo---city_name---" + city_name);
				Log.i(TAG, "queryNearbyMetaInfo---save_time---" + save_time);
			}
			regularCursor.close();
			db.close();
		}
		return map;
	}
	
	/**
	 * Returns an empty string when the city has no row, and the stored banner_json_str (which may
	 * itself be null) when it has one.
	 */
	public String queryNearbyBannerStr(String cityId){
		String bannerJsonStr = null;
		SQLiteDatabase db = parserTableDB.getReadableDatabase();
		Cursor regularCursor = db.query("Near_Banner_Str", new String[] { "*" },
				"city_id=?", new String[] { cityId  },
				null, null, null);
		if(regularCursor == null){
			db.close();
		}else{
			bannerJsonStr = "";
			if (regularCursor.moveToNext()) {
				bannerJsonStr = regularCursor.getString(regularCursor.getColumnIndex("banner_json_str"));
				Log.i(TAG, "queryNearbyBannerStr---banner_json_str---" + bannerJsonStr);
			}
			regularCursor.close();
			db.close();
		}
		return bannerJsonStr;
	}
	/**
	 * Follows the same rules as queryNearbyBannerStr, but against Near_Act_Str and its
	 * act_json_str column.
	 */
	public String queryNearbyActStr(String cityId){
		String actJsonStr = null;
		SQLiteDatabase db = parserTableDB.getReadableDatabase();
		Cursor regularCursor = db.query("Near_Act_Str", new String[] { "*" },
				"city_id=?", new String[] { cityId  },
				null, null, null);
		if(regularCursor == null){
			db.close();
		}else{
			actJsonStr = "";
			if (regularCursor.moveToNext()) {
				actJsonStr = regularCursor.getString(regularCursor.getColumnIndex("act_json_str"));
				Log.i(TAG, "queryNearbyActStr---actJsonStr---" + actJsonStr);
			}
			regularCursor.close();
			db.close();
		}
		return actJsonStr;
	}
	/**
	 * Deleting by city_id before inserting keeps one row per city and refreshes save_time, which
	 * is stored as milliseconds text. Nothing is written if the handle is not open.
	 */
	public void insertToNearbyMetaInfo(NearCity city){
		SQLiteDatabase db = parserTableDB.getWritableDatabase();
		if(db.isOpen()){
			int delete = db.delete("Near_Meta_Info", "city_id=?", new String[]{city.getId()});
			ContentValues values = new ContentValues();
			values.put("city_id", city.getId());
			values.put("city_name" , city.getName());
			values.put("save_time" , System.currentTimeMillis() + "");
			long insert = db.insert("Near_Meta_Info", null, values);
			db.close();
			LogUtil.i(TAG, "insertToNearbyInfo---delete:" + delete);
			LogUtil.i(TAG, "insertToNearbyInfo---insert:" + insert);
		}
	}
	/**
	 * Replaces the city's act JSON with a delete followed by an insert, so the table keeps one row
	 * per city.
	 */
	public void insertToNearbyActStr(String cityId , String adsJson){
		SQLiteDatabase db = parserTableDB.getWritableDatabase();
		if(db.isOpen()){
			int delete = db.delete("Near_Act_Str", "city_id=?", new String[]{cityId});
			ContentValues values = new ContentValues();
			values.put("city_id", cityId);
			values.put("act_json_str" , adsJson);
			long insert = db.insert("Near_Act_Str", null, values);
			db.close();
			LogUtil.i(TAG, "insertToNearbyActStr---delete:" + delete);
			LogUtil.i(TAG, "insertToNearbyActStr---insert:" + insert);
		}
	}
	/**
	 * Replaces the city's banner JSON with a delete followed by an insert, so the table keeps one
	 * row per city.
	 */
	public void insertToNearbyBannerStr(String cityId , String bannerJson){
		SQLiteDatabase db = parserTableDB.getWritableDatabase();
		if(db.isOpen()){
			int delete = db.delete("Near_Banner_Str", "city_id=?", new String[]{cityId});
			ContentValues values = new ContentValues();
			values.put("city_id", cityId);
			values.put("banner_json_str" , bannerJson);
			long insert = db.insert("Near_Banner_Str", null, values);
			db.close();
			LogUtil.i(TAG, "insertToNearbyBannerStr---delete:" + delete);
			LogUtil.i(TAG, "insertToNearbyBannerStr---insert:" + insert);
		}
	}
	
	/**
	 * Replaces a city's meta and act rows, and its banner row only when bannerJson is non-empty,
	 * then trims the cache by at most one city. Each statement runs on its own on one writable
	 * handle, and exceptions are not caught.
	 */
	public void insertToNearAllInfo(NearCity city , String actJson , String bannerJson){
		SQLiteDatabase db = parserTableDB.getWritableDatabase();
		String cityId = city.getId();
		//插入meta_info表
		int delete1 = db.delete("Near_Meta_Info", "city_id=?", new String[]{cityId});
		ContentValues values1 = new ContentValues();
		values1.put("city_id", cityId);
		values1.put("city_name" , city.getName());
		values1.put("save_time" , System.currentTimeMillis() + "");
		long insert1 = db.insert("Near_Meta_Info", null, values1);
		LogUtil.i(TAG, "insertToNearAllInfo---delete1:" + delete1);
		LogUtil.i(TAG, "insertToNearAllInfo---insert1:" + insert1);
		//插入act_info表
		int delete2 = db.delete("Near_Act_Str", "city_id=?", new String[]{cityId});
		ContentValues values2 = new ContentValues();
		values2.put("city_id", cityId);
		values2.put("act_json_str" , actJson);
		long insert2 = db.insert("Near_Act_Str", null, values2);
		LogUtil.i(TAG, "insertToNearAllInfo---delete2:" + delete2);
		LogUtil.i(TAG, "insertToNearAllInfo---insert2:" + insert2);
		//插入banner_info表
		if(!TextUtils.isEmpty(bannerJson)){
			int delete3 = db.delete("Near_Banner_Str", "city_id=?", new String[]{cityId});
			ContentValues values = new ContentValues();
			values.put("city_id", cityId);
			values.put("banner_json_str" , bannerJson);
			long insert3 = db.insert("Near_Banner_Str", null, values);
			LogUtil.i(TAG, "insertToNearAllInfo---delete3:" + delete3);
			LogUtil.i(TAG, "insertToNearAllInfo---insert3:" + insert3);
		}
		//删除超过MAX的数据部分
		Cursor cursor = db.query("Near_Meta_Info", new String[]{"*"}, null, null, null, null, null);
		int count = cursor.getCount();
		if(count > NEAR_DATA_MAX_COUNT){
			cursor.moveToFirst();
			String deleteCityId = cursor.getString(cursor.getColumnIndex("city_id"));
			int delete4 = db.delete("Near_Meta_Info", "city_id=?", new String[]{deleteCityId});
			int delete5 = db.delete("Near_Act_Str", "city_id=?", new String[]{deleteCityId});
			int delete6 = db.delete("Near_Banner_Str", "city_id=?", new String[]{deleteCityId});
			LogUtil.i(TAG, "insertToNearAllInfo---delete4:" + delete4);
			LogUtil.i(TAG, "insertToNearAllInfo---delete5:" + delete5);
			LogUtil.i(TAG, "insertToNearAllInfo---delete6:" + delete6);
		}
		LogUtil.i(TAG, "insertToNearAllInfo---count:" + count);
		cursor.close();
		db.close();
	}
	
	/**
	 * Reads only the first row, which insertToNearCityList keeps as the only one. Returns null
	 * when the table is empty.
	 */
	public Map<String , String> queryNearCityList(){
		Map<String , String> map = null;
		SQLiteDatabase db = parserTableDB.getReadableDatabase();
		Cursor regularCursor = db.query("Near_City_List", new String[] { "*" },
				null, null,
				null, null, null);
		if(regularCursor == null){
			db.close();
		}else{
			if (regularCursor.moveToNext()) {
				String save_time = regularCursor.getString(regularCursor.getColumnIndex("save_time"));
				String city_list_str = regularCursor.getString(regularCursor.getColumnIndex("city_list_str"));
				map = new HashMap<String, String>();
				map.put("save_time", save_time);
				map.put("city_list_str", city_list_str);
				Log.i(TAG, "queryNearCityList---save_time---" + save_time);
				Log.i(TAG, "queryNearCityList---city_list_str---" + city_list_str);
			}
			regularCursor.close();
			db.close();
		}
		return map;
	}
	
	/**
	 * Clears the whole table before inserting, so it holds a single row. save_time goes in as a
	 * long here, while Near_Meta_Info stores it as text. queryNearCityList reads it back with
	 * getString.
	 */
	public void insertToNearCityList(String allCityJson){
		SQLiteDatabase db = parserTableDB.getWritableDatabase();
		if(db.isOpen()){
			int delete = db.delete("Near_City_List", null, null);
			ContentValues values = new ContentValues();
			values.put("save_time", System.currentTimeMillis());
			values.put("city_list_str" , allCityJson);
			long insert = db.insert("Near_City_List", null, values);
			db.close();
			LogUtil.i(TAG, "insertToNearCityList---delete:" + delete);
			LogUtil.i(TAG, "insertToNearCityList---insert:" + insert);
		}
	}
	

}
