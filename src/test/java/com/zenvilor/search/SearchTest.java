/*
 * Tests the house search flow end to end. searchForm opens the form from a tab. choose and pick
 * answer each picker activity by hand and send its result back. search and filter open or narrow
 * the result list, and ids reads what the list shows. Expected results come independently from
 * listings, which reads HouseService's bundled data.xml with DOM and XPath, keeps the entries that
 * pass predicates built from is and between, and orders them by NEWEST or by price. Before each
 * test, the settings are reset and the unset label is cached.
 */
package com.zenvilor.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvilor.activity.RentDetailActivity;
import com.zenvilor.activity.SaleDetailActivity;
import com.zenvilor.activity.SearchHouseResultActivity;
import com.zenvilor.adapter.CommonHouseListAdapter;
import com.zenvilor.harness.AppDriver;
import com.zenvilor.harness.HeldRequest;
import com.zenvilor.main.R;
import com.zenvilor.util.AppInfo;

import houseservice.HouseService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

/**
 * Search from the listing tabs: the form and its pickers, the result list with its filter tabs,
 * and a search that finds nothing; checked against the stand-in service's data.xml.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/** The service's default order: latest createdate first, then the higher id. */
	private static final Comparator<Map<String, String>> NEWEST = Comparator
			.<Map<String, String>, String>comparing(listing -> listing.get("createdate"))
			.thenComparing(listing -> Integer.parseInt(listing.get("id"))).reversed();
	private Context context;
	/**
	 * The label shown for an unset choice; it is also the first option of every picker.
	 */
	private String none;

	@Before
	public void resetSettings() {
		// 已装过的版本：启动页直接进入标签页
		AppDriver.resetSettings();
		context = RuntimeEnvironment.getApplication();
		AppInfo.setSettingToSharedPreferences(context, "old_version", AppInfo.getAppVersion(context));
		none = context.getString(R.string.search_value_none);
	}

	@Test
	public void saleFormSearchesWithEveryChoiceAndResets() throws Exception {
		Activity form = searchForm(R.id.tab_first_radio_id);
		assertEquals(context.getString(R.string.search_title_sale), text(form, R.id.TextView_bar_title));
		// 数据稀疏：每次搜索只放各自都能筛掉房源的条件
		choose(form, R.id.LinearLayout_type, "普通住宅");
		choose(form, R.id.LinearLayout_creater, "经纪人");
		choose(form, R.id.LinearLayout_huxing, "两室");
		// values reads district, type, price, source, rooms, area in that order, so the three
		// choices land in slots 2, 4 and 5.
		assertEquals(Arrays.asList(none, "普通住宅", none, "经纪人", "两室", none), values(form));
		// Rooms match by prefix: the 两室 choice stands for every huxing that starts with 2室.
		assertSearchFinds(form, is("htype", "1").and(is("source", "2")).and(listing -> listing.get("huxing").startsWith("2室")));
		choose(form, R.id.LinearLayout_type, none);
		choose(form, R.id.LinearLayout_creater, none);
		choose(form, R.id.LinearLayout_huxing, none);
		choose(form, R.id.LinearLayout_price, "50-80万");
		choose(form, R.id.LinearLayout_area, "50-70平米");
		((EditText) form.findViewById(R.id.EditText)).setText("两房");
		assertEquals(Arrays.asList(none, none, "50-80万", none, none, "50-70平米"), values(form));
		// Ranges are half-open, so 50-80万 keeps prices from 50 up to but not including 80.
		assertSearchFinds(form, between("price", 50, 80).and(between("size", 50, 70))
				.and(listing -> listing.get("text").contains("两房")));

		click(form, R.string.common_reset);
		// Reset clears all six values and also empties the keyword.
		assertEquals(Arrays.asList(none, none, none, none, none, none), values(form));
		assertEquals("", text(form, R.id.EditText));
		// 城市 1：区域后接路段，两级的选项来自 GetArea 与 GetRoad；搜的是路段，不是整个区域
		List<String> expected = new ArrayList<String>(Arrays.asList(none));
		expected.addAll(names("//city[@id='1']/district"));
		expected.addAll(names("//district[@name='青秀区']/road"));
		// The returned list has every label both pickers showed: none, the city's districts in
		// data.xml order, then the roads of 青秀区. The road picker opens only after a district is
		// tapped.
		assertEquals(expected, choose(form, R.id.LinearLayout_areaname, "青秀区", "东葛路"));
		// The district and road are shown joined by the mark_dash string.
		assertEquals("青秀区" + context.getString(R.string.mark_dash) + "东葛路", values(form).get(0));
		assertSearchFinds(form, is("road", "东葛路"));
		// Only one label is given, so choosing none must close the picker without a road level; a
		// second picker would read past the labels array.
		choose(form, R.id.LinearLayout_areaname, none);
		assertEquals(none, values(form).get(0));
	}

	@Test
	public void saleResultsCountPageRefilterAndOpenSaleDetail() throws Exception {
		Activity form = searchForm(R.id.tab_first_radio_id);
		choose(form, R.id.LinearLayout_type, "普通住宅");
		// Restates the search as a predicate: sale type 1 in city 1, with htype 1 for the 普通住宅
		// choice.
		Predicate<Map<String, String>> chosen = is("type", "1").and(is("city", "1")).and(is("htype", "1"));
		SearchHouseResultActivity result = search(form);
		List<String> all = listings(chosen, NEWEST);
		// The title shows the total number of matches, not the size of the page.
		assertEquals("搜索结果（" + all.size() + "条）", text(result, R.id.TextView_bar_title));
		// The first page holds the 10 newest matches.
		assertEquals(all.subList(0, 10), ids(result));
		// 底部"更多"翻到下一页，取完后隐藏
		assertEquals(View.VISIBLE, footer(result, R.id.LinearLayout_More).getVisibility());
		footer(result, R.id.LinearLayout_More).performClick();
		// Waits for the loading part of the footer to hide, since paging shows its progress there.
		AppDriver.until(() -> footer(result, R.id.LinearLayout_Loading).getVisibility() != View.VISIBLE, 5000);
		assertEquals(all, ids(result));
		// After the second page every match is in the list, so More is GONE.
		assertEquals(View.GONE, footer(result, R.id.LinearLayout_More).getVisibility());

		filter(result, R.id.LinearLayout_price, "50-80万");
		assertEquals(listings(chosen.and(between("price", 50, 80)), NEWEST), ids(result));
		// Setting price back to none drops that range, so chosen gains only the area range.
		filter(result, R.id.LinearLayout_price, none);
		filter(result, R.id.LinearLayout_area, "90-110平米");
		chosen = chosen.and(between("size", 90, 110));
		assertEquals(listings(chosen, NEWEST), ids(result));
		filter(result, R.id.LinearLayout_sort, "价格从高到低");
		// Price from high to low, with equal prices ordered by NEWEST; the title count is checked
		// against this narrowed set.
		List<String> sorted = listings(chosen, Comparator.<Map<String, String>>comparingDouble(
				listing -> Double.parseDouble(listing.get("price"))).reversed().thenComparing(NEWEST));
		assertEquals(sorted, ids(result));
		assertEquals("搜索结果（" + sorted.size() + "条）", text(result, R.id.TextView_bar_title));

		tapRow(result, 0);
		Intent detail = shadowOf(result).getNextStartedActivity();
		assertEquals(SaleDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail is keyed by the saleid extra of the first row, the highest-priced one.
		assertEquals(sorted.get(0), detail.getStringExtra("saleid"));
	}

	@Test
	public void rentFormOfCityWithoutRoadsSearchesDistrictAndOpensRentDetail() throws Exception {
		// Written to system_setting with commit, so city 2 is in place before the launch reads it.
		context.getSharedPreferences("system_setting", Context.MODE_PRIVATE).edit().putInt("city_id", 2)
				.putString("city_name", "柳州").commit();
		Activity form = searchForm(R.id.tab_retent_radio_id);
		assertEquals(context.getString(R.string.search_title_rent), text(form, R.id.TextView_bar_title));
		assertEquals(context.getString(R.string.search_price_rent), text(form, R.id.TextView_price));
		// The rent form shows its own price and area titles in place of the sale ones.
		assertEquals(context.getString(R.string.search_areaname), text(form, R.id.TextView_areatitle));
		// 其他城市只选区域，不再选路段
		List<String> expected = new ArrayList<String>(Arrays.asList(none));
		expected.addAll(names("//city[@id='2']/district"));
		assertEquals(expected, choose(form, R.id.LinearLayout_areaname, "城中区"));
		assertEquals("城中区", values(form).get(0));
		SearchHouseResultActivity result = search(form);
		// Filters by district name only; the district alone narrows the listings.
		List<String> found = listings(is("type", "2").and(is("district", "城中区")), NEWEST);
		assertEquals(found, ids(result));
		assertEquals("搜索结果（" + found.size() + "条）", text(result, R.id.TextView_bar_title));
		tapRow(result, 0);
		Intent detail = shadowOf(result).getNextStartedActivity();
		assertEquals(RentDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(found.get(0), detail.getStringExtra("rentid"));
		// The form stays usable after a result: clearing the district and choosing a rent range
		// searches the whole city.
		choose(form, R.id.LinearLayout_areaname, none);
		choose(form, R.id.LinearLayout_price, "500-800元");
		assertEquals(listings(is("type", "2").and(is("city", "2")).and(between("price", 500, 800)), NEWEST),
				ids(search(form)));
	}

	@Test
	public void searchMatchingNothingShowsNoData() throws Exception {
		Activity form = searchForm(R.id.tab_first_radio_id);
		((EditText) form.findViewById(R.id.EditText)).setText("火星");
		// Checks the premise that no listing text holds the keyword, so an empty list is the
		// correct result.
		assertTrue(listings(listing -> listing.get("text").contains("火星"), NEWEST).isEmpty());
		SearchHouseResultActivity result = search(form);
		assertEquals(context.getString(R.string.commom_data_null), ShadowToast.getTextOfLatestToast());
		assertTrue(ids(result).isEmpty());
		// With no results, the title has no count in brackets.
		assertEquals("搜索结果", text(result, R.id.TextView_bar_title));
		assertEquals(View.GONE, footer(result, R.id.LinearLayout_More).getVisibility());
	}

	@Test
	public void formRecreatedWhileAPickerIsOpenTakesItsChoice() {
		Activity form = searchForm(R.id.tab_first_radio_id);
		form.findViewById(R.id.LinearLayout_type).performClick();
		// The picker is left unanswered; only its request code is kept.
		IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
		// 选择器开着时表单被重建（如旋转屏幕），选择交给新的表单
		Activity recreated = AppDriver.start(form.getIntent());
		// Delivers position 1 to the new form under the old request code. Position 0 is none, so 1
		// selects 普通住宅.
		shadowOf(recreated).callOnActivityResult(asked.requestCode, Activity.RESULT_OK, new Intent().putExtra("position", 1));
		assertEquals(Arrays.asList(none, "普通住宅", none, none, none, none), values(recreated));
	}

	@Test
	public void sortDroppedOnItsWayLeavesTheNewCountAlone() throws Exception {
		SearchHouseResultActivity result = search(searchForm(R.id.tab_first_radio_id));
		// 按价格排序还在路上时改选价格区间：前一次在这次显示之前回来，标题仍是这次的条数
		HeldRequest held = new HeldRequest();
		// tapFilter does not wait, so the sort request is still held when the price choice sends
		// its own.
		tapFilter(result, R.id.LinearLayout_sort, "价格从高到低");
		held.awaitRequest();
		tapFilter(result, R.id.LinearLayout_price, "50-80万");
		// Real sleeps give the background requests time to complete in the order the test sets up.
		Thread.sleep(1000);
		held.release();
		Thread.sleep(1000);
		AppDriver.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
		List<String> found = listings(is("type", "1").and(is("city", "1")).and(between("price", 50, 80)), NEWEST);
		// Only the count is checked, so whatever sort state the list is left in does not change
		// the expected title.
		assertEquals("搜索结果（" + found.size() + "条）", text(result, R.id.TextView_bar_title));
	}

	/** From the tab host, the tab's 搜索 button: the search form it opens. */
	private Activity searchForm(int radio) {
		// Launches the app and follows it for up to 3000 ms to the activity it moves on to, the
		// tab host.
		Activity tabs = AppDriver.follow(AppDriver.launch(), 3000);
		tabs.findViewById(radio).performClick();
		Activity tab = ((ActivityGroup) tabs).getLocalActivityManager().getCurrentActivity();
		click(tab, R.string.commom_search);
		// 标签页的 startActivity 经由它的父 TabIndexActivity
		Intent next = shadowOf(tab).getNextStartedActivity();
		// Falls back to the tab host's started intent when the tab recorded none.
		return AppDriver.start(next != null ? next : shadowOf(tabs).getNextStartedActivity());
	}

	/**
	 * Clicks the form's row and answers each picker it opens in turn by tapping the row with the
	 * label, as the user does; returns the labels the pickers listed, one after the other.
	 */
	private List<String> choose(Activity form, int row, String... labels) {
		form.findViewById(row).performClick();
		List<String> listed = new ArrayList<String>();
		pick(form, labels, 0, listed);
		return listed;
	}

	/**
	 * Recursive. Each level starts the picker the previous one asked for and taps labels[level]. A
	 * picker that stays open is taken to have opened the next level. Results then flow back from
	 * the deepest level, each delivered to the activity that started that picker.
	 */
	private void pick(Activity from, String[] labels, int level, List<String> listed) {
		IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
		Activity picker = AppDriver.start(asked.intent);
		View loading = picker.findViewById(R.id.LinearLayout_Loading);
		// Pickers that load their rows show LinearLayout_Loading; a picker without one passes at
		// once.
		AppDriver.until(() -> loading == null || loading.getVisibility() != View.VISIBLE, 5000);
		ViewGroup rows = (ViewGroup) picker.findViewById(R.id.LinearLayout_inScrollView);
		View tapped = null;
		for (int i = 0; i < rows.getChildCount(); i++) {
			String label = text(rows.getChildAt(i), R.id.TextView);
			listed.add(label);
			// There is no break, so every row is still added to listed, and with repeated labels
			// the last match wins.
			if (label.equals(labels[level])) {
				tapped = rows.getChildAt(i);
			}
		}
		// If no row carried the label, tapped is null and this click throws, which fails the test.
		tapped.performClick();
		if (!picker.isFinishing()) {
			pick(picker, labels, level + 1, listed);
		}
		assertTrue(picker.isFinishing());
		// Hands the picker's result code and intent to the activity that started it, as the
		// framework would on finish.
		shadowOf(from).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** The form's 搜索: the result list once its first page is in. */
	private SearchHouseResultActivity search(Activity form) {
		click(form, R.string.commom_search);
		SearchHouseResultActivity result = (SearchHouseResultActivity) AppDriver.start(shadowOf(form)
				.getNextStartedActivity());
		// The result opens a dialog while loading, and the wait ends when the latest dialog is
		// hidden, for up to 5000 ms.
		AppDriver.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
		return result;
	}

	/** Chooses the label in the popup of a filter tab of the result list and waits for the new list. */
	private void filter(SearchHouseResultActivity result, int tab, String label) {
		tapFilter(result, tab, label);
		AppDriver.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
	}

	/** Chooses the label in the popup of a filter tab of the result list. */
	private static void tapFilter(SearchHouseResultActivity result, int tab, String label) {
		result.findViewById(tab).performClick();
		// The filter tab opens a PopupWindow, and its ListView holds maps whose text key is the
		// label.
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.ListView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (label.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("text"))) {
				// Only the position is needed to choose, so no view is passed.
				list.performItemClick(null, i, i);
			}
		}
	}

	/** 搜索 on the sale form lists just the city 1 sale listings that pass, newest first. */
	private void assertSearchFinds(Activity form, Predicate<Map<String, String>> wanted) throws Exception {
		// The sale form searches city 1, so type 1 and city 1 are fixed here. The non-empty check
		// keeps an empty-equals-empty pass from hiding a broken search.
		List<String> found = listings(is("type", "1").and(is("city", "1")).and(wanted), NEWEST);
		assertFalse(found.isEmpty());
		assertEquals(found, ids(search(form)));
	}

	private static Predicate<Map<String, String>> is(String field, String value) {
		// The call is value.equals, so a field that is missing from the map never matches.
		return listing -> value.equals(listing.get(field));
	}

	/** From low to below high, as the service reads a range. */
	private static Predicate<Map<String, String>> between(String field, double low, double high) {
		// For example, a price of 80 fails 50-80 but passes 80-110. A field that is empty or not a
		// number throws NumberFormatException.
		return listing -> Double.parseDouble(listing.get(field)) >= low && Double.parseDouble(listing.get(field)) < high;
	}

	/** The list's row at the adapter position, tapped (the list's pull header comes first). */
	private static void tapRow(SearchHouseResultActivity result, int position) {
		ListView list = result.getListView();
		// Adds the header count so that position 0 is the first listing.
		list.performItemClick(null, position + list.getHeaderViewsCount(), 0);
	}

	/** The sale ids of the rows in the result list. */
	private static List<String> ids(SearchHouseResultActivity result) {
		// Unwraps the HeaderViewListAdapter so that only listings are counted, without the header
		// or footer.
		ListAdapter adapter = ((HeaderViewListAdapter) result.getListView().getAdapter()).getWrappedAdapter();
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			ids.add(((CommonHouseListAdapter) adapter).getItem(i).getSaleId());
		}
		return ids;
	}

	/** A part of the list's footer bar. */
	private static View footer(SearchHouseResultActivity result, int part) {
		ListView list = result.getListView();
		// For its last position, HeaderViewListAdapter returns the footer view already added to
		// the list, so the visibility read here is the live one.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(part);
	}

	/** The value texts of the form: district, type, price, source, rooms, area. */
	private static List<String> values(Activity form) {
		int[] ids = { R.id.TextView_areaname_value, R.id.TextView_hType_value, R.id.TextView_price_value,
				R.id.TextView_creater_value, R.id.TextView_huxing_value, R.id.TextView_area_value };
		List<String> values = new ArrayList<String>();
		for (int id : ids) {
			values.add(text(form, id));
		}
		return values;
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Clicks the shown view that says the string. */
	private void click(Activity activity, int string) {
		AppDriver.viewWithText(activity.getWindow().getDecorView(), context.getString(string)).performClick();
	}


	private static Document data() throws Exception {
		// data.xml is parsed anew on every call from the resource next to HouseService.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(HouseService.class.getResourceAsStream("data.xml"));
	}

	/** The names of the service's places at the path, in order. */
	private static List<String> names(String path) throws Exception {
		// Collects each matching element's name attribute in document order.
		NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(path, data(), XPathConstants.NODESET);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < nodes.getLength(); i++) {
			names.add(((Element) nodes.item(i)).getAttribute("name"));
		}
		return names;
	}

	/**
	 * The ids of data.xml's listings that pass, in the order given. Each listing has its attributes,
	 * its community's district and road (names) and city, its poster's type as "source", and "text": the
	 * title, community, address, district and road that a keyword is looked for in.
	 */
	private static List<String> listings(Predicate<Map<String, String>> wanted, Comparator<Map<String, String>> order)
			throws Exception {
		Document data = data();
		XPath xpath = XPathFactory.newInstance().newXPath();
		NodeList nodes = data.getElementsByTagName("listing");
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (int i = 0; i < nodes.getLength(); i++) {
			Element listing = (Element) nodes.item(i);
			Map<String, String> fields = new HashMap<String, String>();
			for (String name : Arrays.asList("id", "type", "htype", "price", "size", "huxing", "title", "createdate")) {
				fields.put(name, listing.getAttribute(name));
			}
			// The community is found by the listing's community attribute, and its district by the
			// community's district attribute.
			String community = "//community[@id='" + listing.getAttribute("community") + "']";
			String district = "//district[@id=" + community + "/@district]";
			fields.put("district", xpath.evaluate(district + "/@name", data));
			// The city id is the id of the district's parent element.
			fields.put("city", xpath.evaluate(district + "/../@id", data));
			// source is the type of the user whose uid posted the listing.
			fields.put("source", xpath.evaluate("//user[@uid='" + listing.getAttribute("uid") + "']/@type", data));
			fields.put("road", xpath.evaluate("//road[@id=" + community + "/@road]/@name", data));
			// A keyword search checks whether this joined text contains the word. A lookup that
			// finds nothing adds an empty string.
			fields.put("text", fields.get("title") + xpath.evaluate(community + "/@name", data)
					+ xpath.evaluate(community + "/@address", data) + fields.get("district") + fields.get("road"));
			if (wanted.test(fields)) {
				found.add(fields);
			}
		}
		// Sorts the whole records before taking their ids, so the comparators can read any field.
		found.sort(order);
		List<String> ids = new ArrayList<String>();
		for (Map<String, String> listing : found) {
			ids.add(listing.get("id"));
		}
		return ids;
	}
}
