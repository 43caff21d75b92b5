/*
 * Robolectric tests of ParserTableService against the SQLite file named by
 * Constants.DB_TWODCODE_RESOURCE_NAME. count opens that file read-only, so row counts are checked
 * apart from the service. The tests check that updates keyed by id replace rows instead of adding
 * them, that queries return rows in their order field, and that the nearby cache keeps one row per
 * city and at most ten cities. The "CacheFlag" preference together with the constructor's boolean
 * decides which database file a service opens.
 */
package com.daltalin.client.android.update.dbservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.daltalin.client.android.bean.NearCity;
import com.daltalin.client.android.config.Constants;
import com.daltalin.client.android.config.Globals;
import com.daltalin.client.android.update.bean.ChildRegexBean;
import com.daltalin.client.android.update.bean.HtmlChildBean;
import com.daltalin.client.android.update.bean.InsteadRegularBean;
import com.daltalin.client.android.update.bean.RegularContentBean;
import com.daltalin.client.android.update.bean.ResBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ParserTableServiceTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * A shared service built with false; the cache-flag test checks what it sees after the flag
	 * changes.
	 */
	private final ParserTableService service = new ParserTableService(context, false);

	private long count(String table) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(
				Constants.DB_TWODCODE_RESOURCE_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
		long rows = DatabaseUtils.queryNumEntries(db, table);
		db.close();
		return rows;
	}

	/**
	 * Both order and SoreNumber are set to the same value, so the ordering assertions hold
	 * whichever of the two the queries sort on.
	 */
	public static RegularContentBean regular(String id, String regex, String type, int order) {
		RegularContentBean bean = new RegularContentBean();
		bean.setIdStr(id);
		bean.setRegex(regex);
		bean.setType_ch(type);
		bean.setOrder(order);
		bean.setSoreNumber(order);
		return bean;
	}

	@Test
	public void cacheFlagPicksMainOrBackupFile() {
		context.getSharedPreferences("daltalin", 0).edit().putInt("CacheFlag", 0).commit();
		// Under flag 0, a false-flag service writes record "a".
		new ParserTableService(context, false).updateRegularContent(regular("a", ".*", "文本", 1), 1);
		context.getSharedPreferences("daltalin", 0).edit().putInt("CacheFlag", 1).commit();
		ParserTableService backup = new ParserTableService(context, true);
		// Under flag 1, the true-flag service opens the file written above, while the false-flag
		// service opens the other file and cannot see "a".
		assertTrue(backup.checkHasRegularContentRecord("a"));
		assertFalse(service.checkHasRegularContentRecord("a"));
		// initDB(true) empties the backup's data, so "a" is gone.
		backup.initDB(true);
		assertFalse(backup.checkHasRegularContentRecord("a"));
		service.initParserTableDB();
		service.initShoppingDB();
		assertTrue(service.tableIsExist("Near_City_List"));
		assertFalse(service.tableIsExist("NoSuchTable"));
	}

	@Test
	public void regularContentUpdatesInPlaceAndLoadsInOrder() {
		RegularContentBean a = regular("a", "\\d+", "数字", 2);
		service.updateRegularContent(a, 1);
		a.setVersion(2);
		// A second update with the same id only bumps the version, so three rows remain after b
		// and c are added.
		service.updateRegularContent(a, 1);
		service.updateRegularContent(regular("b", ".*", "文本", 1), 1);
		service.updateRegularContent(regular("c", "\\d{3}", "数字", 3), 1);
		assertEquals(3, service.queryScanFileBeanList().size());
		assertTrue(service.checkHasRegularContent("c", 1));
		assertFalse(service.checkHasRegularContentRecord("z") || service.checkHasRegularContentRecord(null));
		// Types come out distinct, in order: b (order 1, 文本) first, then a and c (orders 2 and 3),
		// which share 数字.
		assertEquals(Arrays.asList("文本", "数字"), service.queryCodeType(1));
		Globals.regularContentList = null;
		// With false the call leaves Globals.regularContentList untouched; with true it fills the
		// list sorted by order, so b is first.
		service.queryRegularContent(1, false);
		assertNull(Globals.regularContentList);
		service.queryRegularContent(1, true);
		assertEquals("b", Globals.regularContentList.get(0).getIdStr());
		// The no-argument overload also fills the list, with c, order 3, last.
		service.queryRegularContent();
		assertEquals("c", Globals.regularContentList.get(2).getIdStr());
	}

	@Test
	public void childTablesUpdateByIdStr() {
		ChildRegexBean child = new ChildRegexBean();
		child.setIdStr("c1");
		InsteadRegularBean instead = new InsteadRegularBean();
		instead.setIdStr("i1");
		HtmlChildBean html = new HtmlChildBean();
		html.setIdStr("h1");
		// Each bean is written twice, and each table must still hold one row per idStr.
		for (int i = 0; i < 2; i++) {
			service.updateChildRegex(child, 1);
			service.updateInsteadRegular(instead);
			service.updateHtmlChild(html, 1);
		}
		assertEquals(1, count("ChildRegexTableDB"));
		assertEquals(1, count("InsteadRegularTableDB"));
		assertEquals(1, count("HtmlChildTableDB"));
		assertTrue(service.checkHasChildRegex("c1") && service.checkHasInsteadRegular("i1") && service.checkHasHtmlChild("h1", 1));
		// Each check looks only in its own table, so an id stored in another table is not found.
		assertFalse(service.checkHasChildRegex("i1") || service.checkHasInsteadRegular("c1") || service.checkHasHtmlChild("c1", 1));
	}

	@Test
	public void displayResourcesStoreTypeAndFileAndTakeNewBaseUrl() {
		ResBean res = new ResBean();
		res.setId("r1");
		res.setType("img");
		res.setFilename("a.png");
		res.setBaseurl("http://old/");
		assertTrue(service.updateDisplayResource(res));
		res.setVersion(2);
		// Both the insert and the versioned update report true, and the update replaces the stored
		// row.
		assertTrue(service.updateDisplayResource(res));
		assertTrue(service.checkHasDisplayResource("r1"));
		assertFalse(service.checkHasDisplayResource("r2"));
		// updateBaseUrl rewrites the base url of stored resources, while type and file stay
		// unchanged.
		service.updateBaseUrl("http://new/", 1);
		Map<String, ResBean> stored = service.queryBaseFileBeanList(1);
		assertEquals(1, stored.size());
		// res_url is built as type + "/" + filename, here "img/a.png".
		assertEquals("img/a.png", stored.get("r1").getRes_url());
		assertEquals(2, stored.get("r1").getVersion());
		assertEquals("http://new/", stored.get("r1").getBaseurl());
	}

	private static NearCity city(int id) {
		NearCity city = new NearCity();
		city.setId(String.valueOf(id));
		city.setName("city" + id);
		return city;
	}

	@Test
	public void nearbyCacheKeepsOneRowPerCityAndTenCities() {
		for (int i = 0; i < 2; i++) {
			service.insertToNearbyMetaInfo(city(1));
			service.insertToNearbyActStr("1", "act1");
			service.insertToNearbyBannerStr("1", "banner1");
		}
		assertEquals("city1", service.queryNearbyMetaInfo("1").get("city_name"));
		assertEquals("act1", service.queryNearbyActStr("1"));
		assertEquals("banner1", service.queryNearbyBannerStr("1"));
		// Each of the three tables must hold exactly one row after the double inserts, so their
		// product is 1.
		assertEquals(1, count("Near_Meta_Info") * count("Near_Act_Str") * count("Near_Banner_Str"));
		// An unknown city gives empty strings for act and banner, but null from queryNearAllInfo.
		assertEquals("", service.queryNearbyActStr("9"));
		assertEquals("", service.queryNearbyBannerStr("9"));
		assertNull(service.queryNearAllInfo("99"));
		// Eleven cities are inserted but only ten are kept; city 1, the first inserted, is
		// dropped.
		for (int i = 1; i <= 11; i++) {
			service.insertToNearAllInfo(city(i), "act" + i, i == 2 ? "" : "banner" + i);
		}
		assertEquals(10, count("Near_Meta_Info"));
		assertNull(service.queryNearAllInfo("1"));
		Map<String, String> two = service.queryNearAllInfo("2");
		assertEquals("city2", two.get("cityName"));
		assertEquals("act2", two.get("actJsonStr"));
		// City 2 was stored with an empty banner, so its map has no bannerJsonStr key.
		assertFalse(two.containsKey("bannerJsonStr"));
		assertEquals("banner3", service.queryNearAllInfo("3").get("bannerJsonStr"));
		service.insertToNearCityList("[a]");
		service.insertToNearCityList("[b]");
		// The city list keeps one row, and each insert replaces the previous one.
		assertEquals("[b]", service.queryNearCityList().get("city_list_str"));
		assertEquals(1, count("Near_City_List"));
	}
}
