/*
 * Each test starts from a fresh tab host reached over wifi after the app's static settings are
 * reset. It drives the home, sale and rent tabs through radio clicks, popups, the footer's "more"
 * button and a pull gesture. Expected rows come from parsing the house service's data.xml
 * directly. listings joins each listing to its community and district and keeps those of a city
 * and type that pass a predicate. await is the one wait point: it pumps the looper until the list
 * has rows and the footer stops loading. Rows are compared by sale id, as sets where order is not
 * at stake and as lists where it is.
 */
package com.zenvilor.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvilor.HouseServiceSetup;
import com.zenvilor.activity.RentDetailActivity;
import com.zenvilor.activity.SaleDetailActivity;
import com.zenvilor.activity.TabIndexActivity;
import com.zenvilor.harness.AppDriver;
import com.zenvilor.harness.HeldRequest;
import com.zenvilor.main.R;
import com.zenvilor.model.House;
import com.zenvilor.util.Constants;

import houseservice.HouseService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The listing tabs (home, sale, rent) from the tab host, checked against the house service's data.
 */
@RunWith(RobolectricTestRunner.class)
public class ListingTabsTest {
	/**
	 * The tests assume data whose recommended sales in city "1" fill more than one page but at
	 * most two.
	 */
	private static final int PAGE = Constants.PAGE_SIZE;
	private Context context;
	private TabIndexActivity tabs;

	@Before
	public void toTabHost() {
		AppDriver.resetSettings();
		context = RuntimeEnvironment.getApplication();
		tabs = AppDriver.toTabHost(ConnectivityManager.TYPE_WIFI);
	}

	@Test
	public void homeShowsRecommendedSalesPagesRefreshesAndOpens() throws Exception {
		ListView list = await(screen());
		List<Map<String, String>> wanted = listings("1", "1", listing -> "1".equals(listing.get("commend")));
		assertTrue(wanted.size() > PAGE && wanted.size() <= 2 * PAGE);
		List<String> first = rows(list);
		// Only the first page arrives on the first load.
		assertEquals(PAGE, first.size());
		// 每行：标题、区域、小区、户型、面积、楼层、价格和单位（面议不显示单位）、日期
		for (int i = 1; i <= PAGE; i++) {
			Map<String, String> listing = byId(wanted, ((House) list.getItemAtPosition(i)).getSaleId());
			// A zero price such as "0.00" shows 面议 with no unit line. Otherwise the trimmed number
			// is shown with its unit line, e.g. "98.00" gives "98\n万\n".
			String price = new BigDecimal(listing.get("price")).signum() == 0 ? "面议\n" : number(listing.get("price")) + "\n万\n";
			// Each row is built fresh with a null convertView, so the text compared is exactly
			// what getView produces, whatever has been scrolled. The date is the first 10
			// characters of refreshtime.
			assertEquals(listing.get("title") + "\n" + listing.get("areaname") + "\n" + listing.get("communityname") + "\n"
					+ listing.get("huxing") + "\n" + number(listing.get("size")) + "\n平方米\n" + listing.get("floor") + "\n"
					+ price + listing.get("refreshtime").substring(0, 10) + "\n",
					AppDriver.texts(list.getAdapter().getView(i, null, list)));
		}
		// getChildAt counts from the first visible row, so subtracting getFirstVisiblePosition
		// picks the view of position 1.
		ImageView thumbnail = (ImageView) list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.ImageView);
		AppDriver.settle(1000);
		// After the wait the thumbnail's drawable was not created from a resource id (-1), so it
		// no longer shows an image from the app's resources.
		assertEquals(-1, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());

		more(list);
		// Paging appends: the first page keeps its rows and its order.
		assertEquals(first, rows(list).subList(0, PAGE));
		assertEquals(ids(wanted), new HashSet<String>(rows(list)));
		assertEquals(wanted.size(), rows(list).size());
		assertEquals(View.GONE, footer(list, R.id.LinearLayout_More).getVisibility());
		// A pull reloads only the first page and brings back the "more" button.
		pull(list);
		assertEquals(PAGE, rows(list).size());
		assertEquals(View.VISIBLE, footer(list, R.id.LinearLayout_More).getVisibility());

		// Position 2 holds the second House row, hence rows().get(1). The tab host's shadow
		// records the start.
		list.performItemClick(null, 2, 0);
		Intent open = shadowOf(tabs).getNextStartedActivity();
		assertEquals(SaleDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(rows(list).get(1), open.getStringExtra("saleid"));
	}

	@Test
	public void cityPopupSavesTheCityAndEveryTabReloadsForIt() throws Exception {
		// Every tab is opened once before the city changes, so the change must reload screens that
		// are already built.
		tab(R.id.tab_sell_radio_id);
		tab(R.id.tab_retent_radio_id);
		tab(R.id.tab_first_radio_id);
		Activity home = screen();
		home.findViewById(R.id.Relative_bar_left).performClick();
		final ListView cities = popup(home, "mPopupList_City");
		// Cities load in the background; the wait ends once any have arrived or after 5000 ms.
		AppDriver.until(() -> cities.getCount() > 0, 5000);
		NodeList data = data().getElementsByTagName("city");
		assertEquals(data.getLength(), cities.getCount());
		Element city = (Element) data.item(data.getLength() - 1);
		for (int i = 0; i < data.getLength(); i++) {
			assertEquals(((Element) data.item(i)).getAttribute("name") + "\n",
					AppDriver.texts(cities.getAdapter().getView(i, null, cities)));
		}
		cities.performItemClick(null, data.getLength() - 1, 0);
		String id = city.getAttribute("id");
		SharedPreferences settings = context.getSharedPreferences("system_setting", Context.MODE_PRIVATE);
		// The choice is stored in "system_setting", with the id as an int and the name as a
		// string.
		assertEquals(Integer.parseInt(id), settings.getInt("city_id", 0));
		assertEquals(city.getAttribute("name"), settings.getString("city_name", null));
		assertEquals(city.getAttribute("name"), ((TextView) home.findViewById(R.id.Button_leftbutton)).getText().toString());
		// Comparing the full data set with one load assumes the chosen city's listings fit on the
		// first page of each tab.
		assertEquals(ids(listings(id, "1", listing -> "1".equals(listing.get("commend")))), new HashSet<String>(rows(await(home))));
		assertEquals(ids(listings(id, "1", listing -> true)), new HashSet<String>(rows(tab(R.id.tab_sell_radio_id))));
		assertEquals(ids(listings(id, "2", listing -> true)), new HashSet<String>(rows(tab(R.id.tab_retent_radio_id))));
	}

	@Test
	public void saleSortsAndFiltersPagesAndRefreshes() throws Exception {
		ListView list = tab(R.id.tab_sell_radio_id);
		Activity sale = screen();
		List<Map<String, String>> all = listings("1", "1", listing -> true);
		assertEquals(PAGE, rows(list).size());
		// 价格从高到低，翻到最后一页
		choose(sale, R.id.LinearLayout_sort, "popupList_sortSelectList", 2);
		assertEquals(PAGE, rows(list).size());
		// Each more() waits for its page, and the loop stops once the footer hides "more", i.e.
		// all pages are in.
		while (footer(list, R.id.LinearLayout_More).getVisibility() == View.VISIBLE) {
			more(list);
		}
		assertEquals(all.size(), rows(list).size());
		assertOrdered(list, all, "price", true);
		pull(list);
		assertEquals(PAGE, rows(list).size());
		// The sort order survives the pull's reload of the first page.
		assertOrdered(list, all, "price", true);
		// 面积从低到高，再加价格 30-50万、面积 50-70平米
		choose(sale, R.id.LinearLayout_sort, "popupList_sortSelectList", 3);
		assertOrdered(list, all, "size", false);
		choose(sale, R.id.LinearLayout_price, "popupList_priceSelectList", 2);
		// within is half-open, so this keeps prices from 30 up to but not including 50.
		List<Map<String, String>> priced = listings("1", "1", listing -> within(listing.get("price"), 30, 50));
		// Set equality against a single load assumes the filtered listings fit in one page. The
		// size order chosen before must still hold with the filter added.
		assertEquals(ids(priced), new HashSet<String>(rows(list)));
		assertOrdered(list, all, "size", false);
		choose(sale, R.id.LinearLayout_area, "popupList_araeSelectList", 2);
		// Filters combine: the area choice narrows the price-filtered rows rather than replacing
		// them.
		assertEquals(ids(listings("1", "1", listing -> within(listing.get("price"), 30, 50)
				&& within(listing.get("size"), 50, 70))), new HashSet<String>(rows(list)));
	}

	@Test
	public void rentSortsByPriceAndAreaTakesMinimumPagesAndOpens() throws Exception {
		ListView list = tab(R.id.tab_retent_radio_id);
		Activity rent = screen();
		List<Map<String, String>> all = listings("1", "2", listing -> true);
		// The first page in default order is kept so the default button can be checked against it
		// at the end.
		List<String> defaults = rows(list);
		assertEquals(PAGE, defaults.size());
		more(list);
		// Two pages hold every rent listing of city "1", after which "more" is gone.
		assertEquals(ids(all), new HashSet<String>(rows(list)));
		assertEquals(View.GONE, footer(list, R.id.LinearLayout_More).getVisibility());
		pull(list);
		assertEquals(PAGE, rows(list).size());

		// Item 0 of the price popup orders prices down and item 1 orders them up, as the next
		// checks show.
		choose(rent, R.id.rentout_lnerrent_id, "popupList_priceSelectList", 0);
		assertOrdered(list, all, "price", true);
		choose(rent, R.id.rentout_lnerrent_id, "popupList_priceSelectList", 1);
		assertOrdered(list, all, "price", false);
		// 最低价：空输入提示，窗口不关
		rent.findViewById(R.id.rentout_lnerrent_id).performClick();
		PopupWindow popup = ReflectionHelpers.getField(rent, "popupList_priceSelectList");
		// With the minimum field empty, Button_sort only toasts and leaves the popup open.
		popup.getContentView().findViewById(R.id.Button_sort).performClick();
		assertEquals("请输入正确的数字", ShadowToast.getTextOfLatestToast());
		assertTrue(popup.isShowing());
		((EditText) popup.getContentView().findViewById(R.id.ExitText_min)).setText("2000");
		popup.getContentView().findViewById(R.id.Button_sort).performClick();
		assertFalse(popup.isShowing());
		await(rent);
		assertEquals(ids(listings("1", "2", listing -> within(listing.get("price"), 2000, 5000))),
				new HashSet<String>(rows(list)));
		// Setting a minimum keeps the ascending price order chosen just before.
		assertOrdered(list, all, "price", false);

		choose(rent, R.id.rentout_areliner_id, "popupList_araeSelectList", 0);
		assertOrdered(list, all, "size", true);
		choose(rent, R.id.rentout_areliner_id, "popupList_araeSelectList", 1);
		assertOrdered(list, all, "size", false);
		rent.findViewById(R.id.rentout_dafulner_id).performClick();
		// The default button restores the exact first page and order of the first load.
		assertEquals(defaults, rows(await(rent)));
		list.performItemClick(null, 2, 0);
		Intent open = shadowOf(tabs).getNextStartedActivity();
		assertEquals(RentDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(rows(list).get(1), open.getStringExtra("rentid"));
	}

	@Test
	public void failedNextPageIsAskedAgainOnRetry() throws Exception {
		int[] radios = { R.id.tab_first_radio_id, R.id.tab_sell_radio_id, R.id.tab_retent_radio_id };
		// Each total is what its tab can list, matching the radios in order.
		int[] totals = { listings("1", "1", listing -> "1".equals(listing.get("commend"))).size(),
				listings("1", "1", listing -> true).size(), listings("1", "2", listing -> true).size() };
		for (int i = 0; i < radios.length; i++) {
			ListView list = tab(radios[i]);
			// 服务连不上：提示网络错误，"更多"恢复可点；恢复后再点取的仍是第二页
			ShadowToast.reset();
			// Pointing the proxy at port 9 makes the next page request fail, which the asserted
			// network-error toast confirms.
			System.setProperty("http.proxyPort", "9");
			more(list);
			HouseServiceSetup.start();
			assertEquals(context.getString(R.string.commom_network_error_and_try_again), ShadowToast.getTextOfLatestToast());
			assertEquals(View.VISIBLE, footer(list, R.id.LinearLayout_More).getVisibility());
			more(list);
			// The retry must fetch page 2, not page 3. For example, with a page size of 10 and 15
			// listings, 15 rows are expected. A page counter moved on by the failure would ask for
			// page 3 and add nothing.
			assertEquals(Math.min(2 * PAGE, totals[i]), rows(list).size());
		}
	}

	@Test
	public void rentKeepsItsOrderWhenThePricePopupClosesUnused() throws Exception {
		ListView list = tab(R.id.tab_retent_radio_id);
		Activity rent = screen();
		List<Map<String, String>> all = listings("1", "2", listing -> true);
		// Prices are ordered down first. The popup is then opened and dismissed with nothing
		// picked, and the next page must still follow that order.
		choose(rent, R.id.rentout_lnerrent_id, "popupList_priceSelectList", 0);
		rent.findViewById(R.id.rentout_lnerrent_id).performClick();
		((PopupWindow) ReflectionHelpers.getField(rent, "popupList_priceSelectList")).dismiss();
		more(list);
		assertEquals(all.size(), rows(list).size());
		assertOrdered(list, all, "price", true);
	}

	@Test
	public void rentOrderDroppedOnItsWayLeavesTheNewPagingAlone() throws Exception {
		ListView list = tab(R.id.tab_retent_radio_id);
		Activity rent = screen();
		// 按价格排序（15 条）还在路上时改为最低价 1 元（11 条）：前一次在第 2 页到达、显示之前回来，
		// 不改动后一次的翻页
		HeldRequest held = new HeldRequest();
		rent.findViewById(R.id.rentout_lnerrent_id).performClick();
		popup(rent, "popupList_priceSelectList").performItemClick(null, 0, 0);
		// Once the sort request is held, the proxy points at the service again, so the
		// minimum-price reload and the "more" click pass through.
		held.awaitRequest();
		rent.findViewById(R.id.rentout_lnerrent_id).performClick();
		PopupWindow popup = ReflectionHelpers.getField(rent, "popupList_priceSelectList");
		((EditText) popup.getContentView().findViewById(R.id.ExitText_min)).setText("1");
		popup.getContentView().findViewById(R.id.Button_sort).performClick();
		await(rent);
		// "more" is tapped on the new result without waiting, and only then is the held answer
		// released. The late answer must leave the rows and the footer of the newer load as they
		// are.
		footer(list, R.id.LinearLayout_More).performClick();
		Thread.sleep(1000);
		held.release();
		Thread.sleep(1000);
		await(rent);
		assertEquals(listings("1", "2", listing -> within(listing.get("price"), 1, 5000)).size(), rows(list).size());
		assertEquals(View.GONE, footer(list, R.id.LinearLayout_More).getVisibility());
	}

	/** The tab activity shown now. */
	private Activity screen() {
		return tabs.getLocalActivityManager().getCurrentActivity();
	}

	/** Clicks a tab's radio button and returns the list of its screen once loaded. */
	private ListView tab(int radio) {
		tabs.findViewById(radio).performClick();
		return await(screen());
	}

	/** The list of the screen's popup (a field of the screen), which must be showing. */
	private static ListView popup(Activity screen, String field) {
		// The popup is read by field name through reflection. It must be showing, and its list has
		// the id ListView.
		PopupWindow popup = ReflectionHelpers.getField(screen, field);
		assertTrue(popup.isShowing());
		return (ListView) popup.getContentView().findViewById(R.id.ListView);
	}

	/** Taps the filter tab, picks the item of its popup and waits for the reload. */
	private static void choose(Activity screen, int filter, String popup, int item) {
		screen.findViewById(filter).performClick();
		popup(screen, popup).performItemClick(null, item, 0);
		await(screen);
	}

	/** Whether the rows follow the data's field up or down (面议 counts as 0). */
	private static void assertOrdered(ListView list, List<Map<String, String>> all, String field, boolean down) {
		// Each shown row's value is looked up in the data by id and compared with a sorted copy.
		// Equal values pass in either order.
		List<Double> values = new ArrayList<Double>();
		for (String id : rows(list)) {
			values.add(Double.valueOf(byId(all, id).get(field)));
		}
		List<Double> sorted = new ArrayList<Double>(values);
		sorted.sort(down ? Comparator.<Double>reverseOrder() : Comparator.<Double>naturalOrder());
		assertEquals(sorted, values);
	}

	private static boolean within(String value, double low, double high) {
		// The range is half-open: for 50 to 70, 50 passes and 70 does not.
		return Double.parseDouble(value) >= low && Double.parseDouble(value) < high;
	}

	/** Lets the screen's load end (rows shown, the footer not loading) and returns its list. */
	private static ListView await(Activity screen) {
		final ListView list = (ListView) screen.findViewById(R.id.ListView);
		// The header and footer count as items, so a count above 2 means at least one row has
		// arrived. After 5000 ms the list is returned anyway, and the caller's assertions report
		// what is missing.
		AppDriver.until(() -> list.getCount() > 2 && footer(list, R.id.LinearLayout_Loading).getVisibility() != View.VISIBLE, 5000);
		return list;
	}

	/** The sale ids of the rows shown, in order. */
	private static List<String> rows(ListView list) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Only House items are kept, which drops the header and footer.
			if (list.getItemAtPosition(i) instanceof House) {
				ids.add(((House) list.getItemAtPosition(i)).getSaleId());
			}
		}
		return ids;
	}

	private static View footer(ListView list, int id) {
		ListAdapter adapter = list.getAdapter();
		// The footer is the adapter's last position. The helpers click and read the view that
		// getView returns there.
		return adapter.getView(adapter.getCount() - 1, null, list).findViewById(id);
	}

	/** Taps "more" and waits for the next page. */
	private static void more(ListView list) {
		footer(list, R.id.LinearLayout_More).performClick();
		await((Activity) list.getContext());
	}

	/** Pulls the list down from its top as a finger does, and waits for the reload. */
	private static void pull(ListView list) {
		// All events share one timestamp. The finger goes down at y 10, moves in steps of 20 up to
		// 790 and lifts at 790.
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 10; y < 800; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 790, 0));
		await((Activity) list.getContext());
	}

	/** A number of data.xml as the list shows it: a zero fraction dropped ("98.00" as 98, "28.50" kept). */
	private static String number(String value) {
		BigDecimal number = new BigDecimal(value);
		// A value whose stripped scale is 0 or less is integral and is printed without a fraction.
		// "100.00" strips to 1E+2, with scale -2, and gives "100". "28.50" strips to 28.5, with
		// scale 1, and is returned unchanged.
		return number.stripTrailingZeros().scale() <= 0 ? number.toBigInteger().toString() : value;
	}

	private static Map<String, String> byId(List<Map<String, String>> listings, String id) {
		for (Map<String, String> listing : listings) {
			if (listing.get("id").equals(id)) {
				return listing;
			}
		}
		throw new AssertionError("not in the data: " + id);
	}

	private static Set<String> ids(List<Map<String, String>> listings) {
		Set<String> ids = new HashSet<String>();
		for (Map<String, String> listing : listings) {
			ids.add(listing.get("id"));
		}
		return ids;
	}

	/**
	 * The listings of the house service's data (data.xml) in a city of a type that pass the test,
	 * with the names of their district and community.
	 */
	private static List<Map<String, String>> listings(String city, String type, Predicate<Map<String, String>> wanted)
			throws Exception {
		Element root = data();
		// Districts and communities share one map keyed by id, so an id used by both tags would
		// let the later one replace the earlier.
		Map<String, Element> places = new HashMap<String, Element>();
		for (String tag : new String[] { "district", "community" }) {
			NodeList nodes = root.getElementsByTagName(tag);
			for (int i = 0; i < nodes.getLength(); i++) {
				places.put(((Element) nodes.item(i)).getAttribute("id"), (Element) nodes.item(i));
			}
		}
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		NodeList nodes = root.getElementsByTagName("listing");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element element = (Element) nodes.item(i);
			// A listing whose community or district is missing throws NullPointerException here or
			// on the next line.
			Element community = places.get(element.getAttribute("community"));
			Element district = places.get(community.getAttribute("district"));
			Map<String, String> listing = new HashMap<String, String>();
			for (int a = 0; a < element.getAttributes().getLength(); a++) {
				listing.put(element.getAttributes().item(a).getNodeName(), element.getAttributes().item(a).getNodeValue());
			}
			listing.put("communityname", community.getAttribute("name"));
			listing.put("areaname", district.getAttribute("name"));
			// A listing's city is the id of its district's parent element.
			if (((Element) district.getParentNode()).getAttribute("id").equals(city) && type.equals(listing.get("type"))
					&& wanted.test(listing)) {
				found.add(listing);
			}
		}
		return found;
	}

	/** The root of the house service's data file. */
	private static Element data() throws Exception {
		// The file is parsed again on every call, from the resources next to HouseService.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(HouseService.class.getResourceAsStream("data.xml")).getDocumentElement();
	}
}
