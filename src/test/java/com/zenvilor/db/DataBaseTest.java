/*
 * Exercises the app's SQLite helpers on Robolectric's application context. The history and
 * favourite tables hold House rows keyed by sale id. The city, area and road tables are keyed by
 * their own id and read by parent id. The factories below build each row, and the tests read the
 * counts and booleans returned by add and delete to prove that duplicates are skipped and that
 * deletes report whether anything went. The last test calls onUpgrade on an open database, then
 * writes through new helpers to show the tables exist again.
 */
package com.zenvilor.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenvilor.model.Area;
import com.zenvilor.model.City;
import com.zenvilor.model.House;
import com.zenvilor.model.Road;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The favourite, history and place tables, created by DataBaseConnecter from the DDL strings.
 */
@RunWith(RobolectricTestRunner.class)
public class DataBaseTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void historyAddsOnceCountsAndDeletes() {
		HouseHistoryDB db = new HouseHistoryDB(context);
		// addHistory returns the number of rows inserted: 1 for a new sale id, and 0 when the id
		// is already stored.
		assertEquals(1, db.addHistory(house("1001")));
		assertEquals(0, db.addHistory(house("1001")));
		assertEquals(1, db.addHistory(house("1002")));
		assertEquals(1, db.addHistory(house("1003")));
		assertEquals(3, db.getHistoryCount());
		// The first row read back is the first one added, 1001, and every field set in house()
		// must come back unchanged.
		House stored = db.getAllHistory().get(0);
		assertEquals("1001", stored.getSaleId());
		assertEquals(1, stored.getType());
		assertEquals("85", stored.getPrice());
		assertEquals("http://img.example/upload/as.jpg", stored.getThumbImgUrl());
		assertEquals("2025-11-09", stored.getRefreshTime());
		assertEquals("凤岭春天", stored.getCommunityName());
		// The call returns true when at least one listed id was removed. 9999 was never stored, so
		// the next call removes nothing and returns false.
		assertTrue(db.deleteHistory(new ArrayList<House>(Arrays.asList(house("1001"), house("9999")))));
		assertFalse(db.deleteHistory(new ArrayList<House>(Arrays.asList(house("9999")))));
		assertEquals(2, db.getHistoryCount());
		// deleteAllHistory reports whether rows were deleted, so on an empty table it returns
		// false.
		assertTrue(db.deleteAllHistory());
		assertFalse(db.deleteAllHistory());
		assertEquals(0, db.getAllHistory().size());
	}

	@Test
	public void favoriteAddsOnceAndDeletesById() {
		HouseFavoriteDB db = new HouseFavoriteDB(context);
		assertFalse(db.isFavoriteExist("1001"));
		assertEquals(1, db.addFavorite(house("1001")));
		assertEquals(0, db.addFavorite(house("1001")));
		assertEquals(1, db.addFavorite(house("1002")));
		assertTrue(db.isFavoriteExist("1001"));
		assertEquals(2, db.getFavoriteCount());
		// the history table is a separate one
		assertEquals(0, new HouseHistoryDB(context).getHistoryCount());
		assertTrue(db.deleteFavorite("1001"));
		assertFalse(db.deleteFavorite("1001"));
		assertFalse(db.isFavoriteExist("1001"));
		assertEquals(1, db.getFavoriteCount());
	}

	@Test
	public void placesSkipStoredIdsAndReadByParent() {
		CityDB cities = new CityDB(context);
		assertEquals(2, cities.addCity(list(city(1, "南宁"), city(2, "柳州"))));
		// Only city 3 is new, so 1 is inserted; an id already stored is skipped, not replaced.
		assertEquals(1, cities.addCity(list(city(1, "南宁"), city(3, "桂林"))));
		assertEquals(3, cities.getAllCity().size());
		AreaDB areas = new AreaDB(context);
		assertEquals(3, areas.addArea(list(area(11, 1, "青秀区"), area(12, 1, "兴宁区"), area(21, 2, "城中区"))));
		assertEquals(0, areas.addArea(list(area(11, 1, "青秀区"))));
		assertEquals(2, areas.getAllArea(1).size());
		assertEquals("城中区", areas.getAllArea(2).get(0).getAreaName());
		RoadDB roads = new RoadDB(context);
		// 111 appears twice in the same list but is stored once, so repeats within one call are
		// skipped too.
		assertEquals(2, roads.addRoad(list(road(111, 11, "民族大道"), road(121, 12, "朝阳路"), road(111, 11, "民族大道"))));
		assertEquals(111, roads.getAllRoad(11).get(0).getRoadId());
		assertEquals(1, roads.getAllRoad(12).size());
		// Area 21 has no roads and gives an empty list, not null.
		assertEquals(0, roads.getAllRoad(21).size());
		assertTrue(cities.deleteAllCity());
		assertFalse(cities.deleteAllCity());
		assertTrue(areas.deleteAllArea());
		assertFalse(areas.deleteAllArea());
		assertTrue(roads.deleteAllRoad());
		assertFalse(roads.deleteAllRoad());
	}

	/**
	 * Every field except the sale id is fixed, so rows differ only by id and the read-back checks
	 * compare against these values.
	 */
	private static House house(String saleId) {
		House house = new House();
		house.setSaleId(saleId);
		house.setType(1);
		house.setPrice("85");
		house.setThumbImgUrl("http://img.example/upload/as.jpg");
		house.setRefreshTime("2025-11-09");
		house.setCommunityName("凤岭春天");
		return house;
	}

	@SafeVarargs
	private static <T> ArrayList<T> list(T... items) {
		return new ArrayList<T>(Arrays.asList(items));
	}

	private static City city(int id, String name) {
		City city = new City();
		city.setCityId(id);
		city.setCityName(name);
		return city;
	}

	private static Area area(int id, int cityId, String name) {
		Area area = new Area();
		area.setAreaId(id);
		area.setCityId(cityId);
		area.setAreaName(name);
		return area;
	}

	private static Road road(int id, int areaId, String name) {
		Road road = new Road();
		road.setRoadId(id);
		road.setAreaId(areaId);
		road.setRoadName(name);
		return road;
	}

	@Test
	public void upgradeBuildsTheTablesAgain() {
		DataBaseConnecter connecter = new DataBaseConnecter(context);
		SQLiteDatabase db = connecter.getWritableDatabase();
		// 版本升高时 SQLiteOpenHelper 在已有的库上调用 onUpgrade
		connecter.onUpgrade(db, 1, 2);
		db.close();
		// Both inserts return 1 only if onUpgrade left the history and road tables in place to
		// write to.
		assertEquals(1, new HouseHistoryDB(context).addHistory(house("1001")));
		assertEquals(1, new RoadDB(context).addRoad(list(road(111, 11, "民族大道"))));
	}
}
