/*
 * Exercises the app's data calls end to end: each test calls a Bll entry point, which reaches the
 * house service that setUp starts, and checks the answer against values computed by XPath over the
 * data file bundled with HouseService. The records and text helpers turn XPath queries into
 * expected lists and strings, map and last reshape results, and search wraps the long search call.
 * setUp runs before every test, so each test gets a started service and a freshly parsed document.
 * Tests that point http.proxyPort at a closed port call HouseServiceSetup.start again in finally,
 * so later tests reach the service again.
 */
package com.zenvilor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenvilor.GlobalDataControl.CityDataControl;
import com.zenvilor.HouseServiceSetup;
import com.zenvilor.bll.BrokerAllHouseBll;
import com.zenvilor.bll.BrokerShopBll;
import com.zenvilor.bll.CityAreaBll;
import com.zenvilor.bll.FeedBackBll;
import com.zenvilor.bll.HouseBll;
import com.zenvilor.bll.NewsBll;
import com.zenvilor.bll.RentDetailBll;
import com.zenvilor.bll.ReportHouseBll;
import com.zenvilor.bll.SaleDetailBll;
import com.zenvilor.bll.UserBll;
import com.zenvilor.bll.VersionBll;
import com.zenvilor.db.AreaDB;
import com.zenvilor.db.CityDB;
import com.zenvilor.db.RoadDB;
import com.zenvilor.exception.InterfaceErrorException;
import com.zenvilor.exception.NoDataException;
import com.zenvilor.model.Area;
import com.zenvilor.model.Broker;
import com.zenvilor.model.City;
import com.zenvilor.model.House;
import com.zenvilor.model.News;
import com.zenvilor.model.NewsDetail;
import com.zenvilor.model.RentDetail;
import com.zenvilor.model.Road;
import com.zenvilor.model.SaleDetail;
import com.zenvilor.util.Constants;

import houseservice.HouseService;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The app's data calls through its Bll classes, WebService and the ksoap2 stand-in, answered by the
 * house service stand-in. Expectations are read from the stand-in's data file.
 */
@RunWith(RobolectricTestRunner.class)
public class DataCallTest {
	/** Listings whose community lies in city 1 (南宁). */
	private static final String IN_CITY_1 = "@community = //community[@district = //city[@id='1']/district/@id]/@id";

	/**
	 * One evaluator, shared by records and text, always evaluated against data.
	 */
	private final XPath xpath = XPathFactory.newInstance().newXPath();
	/**
	 * Parsed again before each test. Most expectations come from it rather than from literals, so
	 * the test follows the data file's contents.
	 */
	private Document data;

	@Before
	public void setUp() throws Exception {
		// The service must be started before any Bll call in the test body.
		HouseServiceSetup.start();
		data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(HouseService.class.getResourceAsStream("data.xml"));
	}

	@Test
	public void houseListsCountPagesAndClear() throws Exception {
		// Commended sale listings (type 1, commend 1) whose community's district belongs to city
		// 1.
		List<String> commended = records("//listing[@type='1' and @commend='1' and " + IN_CITY_1 + "]", "id");
		ArrayList<House> page = new ArrayList<House>();
		ArrayList<House> pages = new ArrayList<House>();
		// The return value is the total count, not the page size. Page 1 holds PAGE_SIZE rows, and
		// the second call reuses page. Because pages ends up exactly as large as the total, each
		// call must replace the list's contents rather than append to them.
		assertEquals(commended.size(), HouseBll.getCommendSaleList(1, 1, 1, page));
		assertEquals(Constants.PAGE_SIZE, page.size());
		pages.addAll(page);
		assertEquals(commended.size(), HouseBll.getCommendSaleList(1, 1, 2, page));
		pages.addAll(page);
		assertEquals(commended.size(), pages.size());
		// Set equality together with the size check proves that the two pages neither overlap nor
		// drop a listing. The order is not checked.
		assertEquals(new HashSet<String>(commended), new HashSet<String>(map(pages, House::getSaleId)));
		House house = pages.get(map(pages, House::getSaleId).indexOf("1001"));
		assertEquals(1, house.getType());
		assertEquals("85", house.getPrice());
		assertEquals(text("//listing[@id='1001']/@size"), house.getArea());
		assertEquals("2025-10-01", house.getRefreshTime());
		// The thumbnail is the first photo with "s" inserted before ".png", so a.png becomes
		// as.png.
		assertEquals(text("//listing[@id='1001']/photo[1]").replace(".png", "s.png"), house.getThumbImgUrl());
		// Listing 1017's price comes back as the text 面议, not a number.
		assertEquals("面议", pages.get(map(pages, House::getSaleId).indexOf("1017")).getPrice());

		int rents = records("//listing[@type='2' and " + IN_CITY_1 + "]", "id").size();
		// Page 2 holds the remainder. With 14 rents and a PAGE_SIZE of 10 it would hold 4, so the
		// data needs more than one page of rents and no more than two.
		assertEquals(rents, HouseBll.getNewSaleList(1, 2, 0, 2, page));
		assertEquals(rents - Constants.PAGE_SIZE, page.size());
		for (House rent : page) {
			// Only the first 10 characters of the stored refresh time are expected, which is the
			// date without the time.
			assertEquals(text("//listing[@id='" + rent.getSaleId() + "']/@refreshtime").substring(0, 10), rent.getRefreshTime());
		}
		// 没有房源的城市：0 条，列表被清空
		assertEquals(0, HouseBll.getCommendSaleList(9, 1, 1, page));
		// The list that still held rents is emptied, so a zero result leaves no stale rows behind.
		assertTrue(page.isEmpty());
	}

	@Test
	public void searchSendsEachFilterAndOrder() throws Exception {
		// Results come back in the service's order. The keyword match puts 1005 before 1001.
		assertEquals(Arrays.asList("1005", "1001"), search(1, 0, 0, "凤岭春天", null, null, 0, 0));
		assertEquals(Arrays.asList("1003"), search(1, 3, 0, null, null, null, 6, 0));
		// Order codes 5 and 6 return the same three listings in opposite orders.
		assertEquals(Arrays.asList("1022", "1012", "1004"), search(1, 0, 0, null, "30", "50", 0, 5));
		assertEquals(Arrays.asList("1004", "1012", "1022"), search(1, 0, 0, null, "30", "50", 0, 6));
		// two roads, broker listings only, area from large to small
		assertEquals(Arrays.asList("1005", "1001", "1002"), search(1, 1, 2, null, null, null, 0, 4, 10101, 10102));
		// The same roads with creater 1 match nothing, so creater really filters.
		assertEquals(Arrays.asList(), search(1, 0, 1, null, null, null, 0, 0, 10101, 10102));
		// the rent tab's minimum price form, price from low to high
		assertEquals(Arrays.asList("2001", "2006", "2008"), search(2, 0, 0, null, "2000-5000", null, 0, 5));
	}

	@Test
	public void detailsCarryFieldsImagesAndPoster() throws Exception {
		// A sale detail merges listing, poster and community data.
		SaleDetail sale = SaleDetailBll.getSaleDetail("1001");
		List<String> photos = records("//listing[@id='1001']/photo");
		// Both the main and the full image lists equal the photo texts in document order.
		assertEquals(photos, sale.getMainImgUrls());
		assertEquals(photos, sale.getImageUrls());
		assertEquals(map(photos, url -> url.replace(".png", "s.png")), sale.getThumbImageUrls());
		assertEquals(text("//listing[@id='1001']/@title"), sale.getTitle());
		assertEquals("85", sale.getPrice());
		assertEquals("2025-10-01", sale.getRefreshTime());
		// Listing 1001 has type 1 in the list but 2 here, so the detail's type is not the list's
		// type.
		assertEquals(2, sale.getType());
		assertEquals(text("//user[@uid='5001']/@name"), sale.getUserName());
		assertEquals(text("//community[@id='301']/@address"), sale.getCommunityAddress());
		SaleDetail personal = SaleDetailBll.getSaleDetail("1017");
		assertEquals(1, personal.getType());
		// Listing 1017's phone comes from its poster, user 6001.
		assertEquals(text("//user[@uid='6001']/@mobilephone"), personal.getUserPhone());
		assertEquals(2, personal.getImageUrls().size());

		RentDetail rent = RentDetailBll.getRentDetail("2011");
		assertEquals(records("//listing[@id='2011']/photo"), rent.getImageUrls());
		assertEquals("1100", rent.getPrice());
		assertEquals(1, rent.getType());
		RentDetail bare = RentDetailBll.getRentDetail("2005");
		// A listing without photos yields empty lists, not null.
		assertTrue(bare.getMainImgUrls().isEmpty());
		assertTrue(bare.getImageUrls().isEmpty());
		// 未知编号，及把出售编号当出租查询
		assertThrows(NoDataException.class, () -> SaleDetailBll.getSaleDetail("9999"));
		assertThrows(NoDataException.class, () -> RentDetailBll.getRentDetail("9999"));
		// A sale id queried as a rent is not found, so the rent lookup is bound to rent listings.
		assertThrows(NoDataException.class, () -> RentDetailBll.getRentDetail("1001"));
	}

	@Test
	public void brokerProfileRecommendsAndPages() throws Exception {
		Broker broker = BrokerShopBll.getBrokerDetail("5001");
		assertEquals(text("//user[@uid='5001']/@name"), broker.getName());
		assertEquals(text("//user[@uid='5001']/@company"), broker.getCompanyname());
		// The published sale and rent counts must match the poster's listings of each type.
		assertEquals(records("//listing[@uid='5001' and @type='1']", "id").size(), broker.getIssuedsale());
		assertEquals(records("//listing[@uid='5001' and @type='2']", "id").size(), broker.getIssuedren());
		assertTrue(broker.isIdcardaudit() && broker.isCredentialsaudit());
		Broker plain = BrokerShopBll.getBrokerDetail("5003");
		// A missing avatar comes back as an empty string.
		assertEquals("", plain.getAvatarURL());
		assertFalse(plain.isIdcardaudit() || plain.isCredentialsaudit());
		// User 6001 exists in the data, yet it is not found as a broker.
		assertThrows(NoDataException.class, () -> BrokerShopBll.getBrokerDetail("6001"));

		ArrayList<House> houses = new ArrayList<House>();
		List<String> commended = records("//listing[@uid='5001' and @commend='1']", "id");
		// The first argument caps the returned rows at 5, while the return value is still the full
		// number of commended listings.
		assertEquals(commended.size(), BrokerShopBll.getBrokerRecommendHouseList(5, "5001", 0, houses));
		assertEquals(5, houses.size());
		for (House house : houses) {
			assertTrue(commended.contains(house.getSaleId()));
			assertEquals(text("//listing[@id='" + house.getSaleId() + "']/@type"), String.valueOf(house.getType()));
		}

		// 分页追加到同一列表，最后一页之后为 -108
		houses.clear();
		List<String> sales = records("//listing[@uid='5001' and @type='1']", "id");
		// Unlike the HouseBll lists, houses accumulates across calls, so after page 2 its size
		// equals the total. Page 3 past the end, and an unknown broker, both return -108.
		assertEquals(sales.size(), BrokerAllHouseBll.getBrokerRecommendHouseList("5001", 1, 0, 0, 5, 1, houses));
		assertEquals(sales.size(), BrokerAllHouseBll.getBrokerRecommendHouseList("5001", 1, 0, 0, 5, 2, houses));
		assertEquals(new HashSet<String>(sales), new HashSet<String>(map(houses, House::getSaleId)));
		assertEquals(sales.size(), houses.size());
		assertEquals(-108, BrokerAllHouseBll.getBrokerRecommendHouseList("5001", 1, 0, 0, 5, 3, houses));
		assertEquals(-108, BrokerAllHouseBll.getBrokerRecommendHouseList("9999", 2, 0, 0, 5, 1, houses));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void newsListPagesAndDetailSplitsPages() throws Exception {
		List<String> all = records("//news[@city='1']", "id");
		// Each call returns a map: recordcount holds the total and inforlist holds that page's
		// items.
		Map<String, Object> first = NewsBll.getInformationList(1, Constants.PAGE_SIZE, 1);
		Map<String, Object> second = NewsBll.getInformationList(1, Constants.PAGE_SIZE, 2);
		assertEquals(all.size(), first.get("recordcount"));
		// The page is copied so that adding page 2 does not change the list the first map
		// returned.
		List<News> news = new ArrayList<News>((List<News>) first.get("inforlist"));
		assertEquals(Constants.PAGE_SIZE, news.size());
		news.addAll((List<News>) second.get("inforlist"));
		assertEquals(all.size(), news.size());
		assertEquals(new HashSet<String>(all), new HashSet<String>(map(news, item -> String.valueOf(item.getNews_id()))));
		// indexOf(4) is boxed to Integer and matched against the boxed ids that map produced.
		News pictured = news.get(map(news, News::getNews_id).indexOf(4));
		assertEquals(text("//news[@id='4']/@img").replace(".png", "s.png"), pictured.getNews_imgurl_thumb());
		// News 5 has no image, so its thumbnail is an empty string.
		assertEquals("", news.get(map(news, News::getNews_id).indexOf(5)).getNews_imgurl_thumb());

		// News 3 is split into two content pages, and news 4 into one.
		NewsDetail detail = NewsBll.getNewsDetail("", "Android", 3);
		assertEquals(text("//news[@id='3']/@title"), detail.getAppnews_title());
		assertEquals(2, detail.getContents().length);
		assertEquals(1, NewsBll.getNewsDetail("", "Android", 4).getContents().length);
		assertThrows(NoDataException.class, () -> NewsBll.getNewsDetail("", "Android", 9999));
	}

	@Test
	public void feedbackReportAndVersionReachTheService() throws Exception {
		// A non-empty reply means accepted, and the service keeps each message in order, so the
		// last one is this call's.
		assertFalse(FeedBackBll.uploadFeedBackMessage("列表加载慢,市场,app,1.0").isEmpty());
		assertEquals("列表加载慢,市场,app,1.0", last(HouseService.feedbackMessages));
		assertFalse(ReportHouseBll.ReportHouse(1001, 3, "13800000000", "已售出").isEmpty());
		Map<String, String> report = last(HouseService.reports);
		assertEquals(Arrays.asList("1001", "3", "13800000000", "已售出"),
				Arrays.asList(report.get("SaleID"), report.get("typeId"), report.get("Tel"), report.get("Contents")));
		// The expected version is the root element's version attribute.
		assertEquals(data.getDocumentElement().getAttribute("version"), VersionBll.getVersion());
		String version = HouseService.version;
		// The service's version is static and shared, so it is restored in finally even when the
		// assertion fails.
		HouseService.version = "9.9";
		try {
			assertEquals("9.9", VersionBll.getVersion());
		} finally {
			HouseService.version = version;
		}
		// 服务不可达：反馈与报错得到空串，版本检查抛出 IOException
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
		try {
			// On a failed connection, feedback and report return an empty string, while getVersion
			// lets the IOException through.
			assertEquals("", FeedBackBll.uploadFeedBackMessage("再试"));
			assertEquals("", ReportHouseBll.ReportHouse(1001, 1, "13800000000", ""));
			assertThrows(IOException.class, VersionBll::getVersion);
		} finally {
			HouseServiceSetup.start();
		}
	}

	@Test
	public void placesFetchedAreStoredAndReadBack() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ArrayList<City> cities = CityAreaBll.getCityList();
		// The list must match the document's cities in order, compared as "id name".
		assertEquals(records("//city", "id", "name"), map(cities, city -> city.getCityId() + " " + city.getCityName()));
		CityDB cityDB = new CityDB(context);
		// addCity returns how many cities it stored.
		assertEquals(cities.size(), cityDB.addCity(cities));
		// Compared as sets because the database may return the rows in another order. Areas and
		// roads below are compared as lists, so their reads keep insertion order.
		assertEquals(new HashSet<String>(records("//city", "id", "name")),
				new HashSet<String>(map(cityDB.getAllCity(), city -> city.getCityId() + " " + city.getCityName())));

		ArrayList<Area> areas = CityAreaBll.getAreaList(1);
		Function<Area, String> area = item -> item.getAreaId() + " " + item.getAreaName() + " " + item.getCityId();
		// Each district row gets the requested city id appended, because getAreaList fills it in
		// from the argument's data.
		assertEquals(map(records("//city[@id='1']/district", "id", "name"), text -> text + " 1"), map(areas, area));
		AreaDB areaDB = new AreaDB(context);
		assertEquals(areas.size(), areaDB.addArea(areas));
		assertEquals(map(areas, area), map(areaDB.getAllArea(1), area));

		ArrayList<Road> roads = CityAreaBll.getRoadList(101);
		Function<Road, String> road = item -> item.getRoadId() + " " + item.getRoadName() + " " + item.getAreaId();
		assertEquals(map(records("//district[@id='101']/road", "id", "name"), text -> text + " 101"), map(roads, road));
		RoadDB roadDB = new RoadDB(context);
		assertEquals(roads.size(), roadDB.addRoad(roads));
		assertEquals(map(roads, road), map(roadDB.getAllRoad(101), road));
		// 未知城市、没有路段的区域
		assertTrue(CityAreaBll.getAreaList(9).isEmpty());
		assertTrue(CityAreaBll.getRoadList(201).isEmpty());
	}

	@Test
	public void membersRegisterOnceAndLogIn() throws Exception {
		// The nanoTime suffix keeps names unique, so repeated registrations in the same service
		// never collide.
		String name = "member" + System.nanoTime();
		HashMap<Integer, String> registered = UserBll.registMember(name, "secret", "member@mail.example", "13800000000");
		String uid = registered.get(UserBll.RES_UID);
		assertFalse(uid.isEmpty());
		// A taken name yields an empty uid and a message that differs from the success message.
		HashMap<Integer, String> taken = UserBll.registMember(name, "other", "", "");
		assertEquals("", taken.get(UserBll.RES_UID));
		assertNotEquals(registered.get(UserBll.RES_STR), taken.get(UserBll.RES_STR));
		assertEquals(uid, UserBll.login(name, "secret").get(UserBll.RES_UID));
		// A password that differs only in letter case is refused with a non-empty message.
		HashMap<Integer, String> refused = UserBll.login(name, "Secret");
		assertEquals("", refused.get(UserBll.RES_UID));
		assertFalse(refused.get(UserBll.RES_STR).isEmpty());
	}

	/** Sale-id order of the first page of a search in city 1; the count must match the page. */
	private static List<String> search(int type, int hType, int creater, String keyword, String price, String area,
			int room, int orderBy, Integer... roads) throws Exception {
		// Always city 1, page 1. No roads means null rather than an empty list.
		ArrayList<House> houses = new ArrayList<House>();
		int count = HouseBll.getSearchList(1, type, null, hType, creater, 0, keyword, price, area, room, null, orderBy,
				roads.length == 0 ? null : new ArrayList<Integer>(Arrays.asList(roads)), 1, houses);
		// The count must equal the rows returned, so each search checked here fits on one page.
		assertEquals(houses.size(), count);
		return map(houses, House::getSaleId);
	}

	/** Each matched element's attributes joined by spaces, or its text when none are named. */
	private List<String> records(String expression, String... attributes) throws Exception {
		// Every node is cast to Element, so expressions must select elements; selecting attribute
		// nodes would fail the cast.
		NodeList nodes = (NodeList) xpath.evaluate(expression, data, XPathConstants.NODESET);
		List<String> found = new ArrayList<String>();
		for (int i = 0; i < nodes.getLength(); i++) {
			Element element = (Element) nodes.item(i);
			// A missing attribute contributes an empty string, because getAttribute returns one.
			found.add(attributes.length == 0 ? element.getTextContent().trim()
					: Arrays.stream(attributes).map(element::getAttribute).collect(Collectors.joining(" ")));
		}
		return found;
	}

	private String text(String expression) throws Exception {
		// This is the string value of the first match, or an empty string when nothing matches.
		return xpath.evaluate(expression, data);
	}

	private static <T, R> List<R> map(List<T> list, Function<T, R> function) {
		return list.stream().map(function).collect(Collectors.toList());
	}

	private static <T> T last(List<T> list) {
		// An empty list throws IndexOutOfBoundsException.
		return list.get(list.size() - 1);
	}

	/**
	 * An empty id makes the service answer with a Msg other than the one for no record, which the
	 * Bll reports as InterfaceErrorException rather than NoDataException.
	 */
	@Test
	public void brokerReplyWithAnotherMsgIsAnInterfaceError() {
		// 服务拒绝空编号，Msg 不是"没有记录"
		assertThrows(InterfaceErrorException.class, () -> BrokerShopBll.getBrokerDetail(""));
	}

	@Test
	public void everyCityListWaiterWakesWhenTheListLoads() throws Exception {
		// Both waiters are parked before loadCityList, so the load must wake every waiter, not
		// just one.
		CityDataControl control = new CityDataControl();
		FutureTask<ArrayList<City>> first = waitForCities(control);
		FutureTask<ArrayList<City>> second = waitForCities(control);
		control.loadCityList();
		// The timeout makes a waiter that is never woken fail the test instead of hanging it.
		assertEquals(records("//city", "id").size(), first.get(5, TimeUnit.SECONDS).size());
		assertEquals(records("//city", "id").size(), second.get(5, TimeUnit.SECONDS).size());
	}

	@Test
	public void cityListWaiterWakesWhenTheLoadFails() throws Exception {
		CityDataControl control = new CityDataControl();
		FutureTask<ArrayList<City>> waiter = waitForCities(control);
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
		try {
			control.loadCityList();
		} finally {
			HouseServiceSetup.start();
		}
		// After a failed load the waiter is still released, with an empty list, and the control
		// stays not loaded.
		assertTrue(waiter.get(5, TimeUnit.SECONDS).isEmpty());
		assertFalse(control.isLoaded());
	}

	/** A thread waiting in getCityList, as the home tab's city thread does; returned once it waits. */
	private static FutureTask<ArrayList<City>> waitForCities(CityDataControl control) throws InterruptedException {
		// Daemon, so a waiter that is never woken cannot keep the JVM alive.
		FutureTask<ArrayList<City>> task = new FutureTask<ArrayList<City>>(control::getCityList);
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		thread.start();
		// Polling until WAITING ensures the thread is parked inside getCityList before the load
		// runs. An untimed wait is required, because TIMED_WAITING would never match and this loop
		// would spin.
		while (thread.getState() != Thread.State.WAITING) {
			Thread.sleep(10);
		}
		return task;
	}
}
