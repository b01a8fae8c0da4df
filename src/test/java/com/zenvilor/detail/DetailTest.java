/*
 * Opens the sale and rent detail screens the way the app does, either by tapping a row in a tab's
 * list or by starting the activity with the intent a list sends, then checks what they show and
 * launch. open() waits out the loading dialog, started() reads the intent an activity launched,
 * and texts(), shown() and dots() turn views into short strings so one assertion covers many
 * fields. await() runs the looper until a condition holds, so content that arrives from the
 * service is waited for rather than timed.
 */
package com.zenvilor.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvilor.HouseServiceSetup;
import com.zenvilor.activity.RentDetailActivity;
import com.zenvilor.activity.ReportHouseActivity;
import com.zenvilor.activity.SaleDetailActivity;
import com.zenvilor.db.HouseFavoriteDB;
import com.zenvilor.db.HouseHistoryDB;
import com.zenvilor.harness.AppDriver;
import com.zenvilor.main.R;
import com.zenvilor.model.House;
import com.zenvilor.util.Constants;

import houseservice.HouseService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.function.BooleanSupplier;

/**
 * Sale and rent detail reached from the lists, favourites, history, contact, report and the broker
 * shop, against the house-service stand-in. Native graphics: "more" rests on measured text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailTest {
	/**
	 * Set after AppDriver.resetSettings, so every test reads the application of its own run.
	 */
	private Context context;

	@Before
	public void resetSettings() {
		// 页大小见 resetPageSize
		AppDriver.resetSettings();
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void resetPageSize() {
		// PAGE_SIZE is a static shared by all tests. The broker-shop test lowers it to 3, and
		// without this reset the later lists would page by three.
		Constants.PAGE_SIZE = 10;
	}

	@Test
	public void saleDetailFromHomeListShowsListingAndKeepsHistory() {
		Activity detail = fromList(R.id.tab_first_radio_id, 1);
		assertEquals("1009", detail.getIntent().getStringExtra("saleid"));
		// texts joins the fields with '|', so one string checks title, prices, area, layout,
		// floor, year, address and tags of listing 1009 in order.
		assertEquals("广西大学东校园小区 三房 学区房|  96万元  |约9795元/平米|98平方米|南北|精装修|3室2厅1卫|4/8|2005"
				+ "|西乡塘区大学东路100号|西乡塘区|广西大学东校园小区|学区房 满两年", texts(detail, R.id.TextView_saledetali_title,
				R.id.TextView_total_price, R.id.TextView_saledetail_price, R.id.TextView_saledetail_area,
				R.id.TextView_saledetail_toWard, R.id.TextView_saledetail_decorate, R.id.TextView_saledetail_huxing,
				R.id.TextView_saledetail_floor, R.id.TextView_saledetail_years, R.id.TextView_saledetail_address,
				R.id.TextView_saledetail_region, R.id.TextView_saledetail_community, R.id.TextView_saledetail_house_tag));
		// 描述超过三行：有"更多"，点开不限行数，再点收回；特色一行：没有"更多"，显示分隔线
		TextView description = (TextView) detail.findViewById(R.id.TextView_saledetail_house_dis);
		assertTrue(description.getText().toString().startsWith("大学旁边，学习氛围好"));
		// Reading 110010 in the order of the ids: broker bar shown, more-description frame shown,
		// personal bar hidden, more-tag frame hidden, line3 shown, line2 hidden.
		assertEquals("110010", shown(detail, R.id.broker_bar, R.id.frame_sale_detail_more_dis, R.id.personal_bar,
				R.id.frame_sale_detail_more_tag, R.id.ImageView_line3, R.id.ImageView_line2));
		// Tapping shrink_dis lifts the limit to 100 lines and tapping unfold_dis brings it back to
		// 3. After that, shrink is shown again and unfold is hidden.
		detail.findViewById(R.id.ImageView_shrink_dis).performClick();
		assertEquals(100, description.getMaxLines());
		detail.findViewById(R.id.ImageView_unfold_dis).performClick();
		assertEquals(3, description.getMaxLines());
		assertEquals("10", shown(detail, R.id.ImageView_shrink_dis, R.id.ImageView_unfold_dis));
		// 两张照片，圆点跟着翻页
		ViewPager pager = (ViewPager) detail.findViewById(R.id.ViewPager_seledetail_picture);
		// Two photos give two dots, the first lit; moving the pager to page 1 lights the second.
		assertEquals("10", dots(detail));
		pager.setCurrentItem(1);
		assertEquals("01", dots(detail));
		// Waits until the first page's photo has a drawable, that is, until its download has been
		// set.
		await(() -> ((ImageView) pager.getChildAt(0).findViewById(R.id.ImageView_saledetail_housepic)).getDrawable() != null);
		// 经纪人：头像、姓名、公司
		assertEquals("陈丽华|南宁鑫源地产", texts(detail, R.id.TextView_broker_name, R.id.TextView_broker_company));
		ImageView avatar = (ImageView) detail.findViewById(R.id.ImageView_avatar_photo);
		// The avatar counts as loaded once its drawable no longer comes from the jjr_no_photo
		// resource.
		await(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.jjr_no_photo);
		// Opening the detail added exactly one history row; type 1 marks a sale.
		assertEquals("[1009 1 广西大学东校园小区 三房 学区房 http://img.example/house/1009_1s.png]",
				rows(new HouseHistoryDB(context).getAllHistory()));
	}

	@Test
	public void rentDetailFromRentTabShowsRentPriceAndKeepsHistory() {
		Activity detail = fromList(R.id.tab_retent_radio_id, 1);
		// Row 1 of the rent tab is listing 2008, and a rent detail carries it as rentid, not
		// saleid.
		assertEquals("2008", detail.getIntent().getStringExtra("rentid"));
		assertEquals("星光城 江景三房|3500元/月|118平方米|南|精装修|3室2厅2卫|22/32|2014|江南区星光大道26号|江南区|星光城|江景",
				texts(detail, R.id.TextView_rentdetali_title, R.id.TextView_rentdetail_cent, R.id.TextView_rentdetail_area,
						R.id.TextView_rentdetail_toWard, R.id.TextView_rentdetail_decorate, R.id.TextView_rentdetail_huxing,
						R.id.TextView_rentdetail_floor, R.id.TextView_rentdetail_years, R.id.TextView_rentdetail_address,
						R.id.TextView_rentdetail_region, R.id.TextView_rentdetail_community, R.id.TextView_rentdetail_house_tag));
		// 没有描述：描述一栏隐去；特色不超过两行：没有"更多"
		assertEquals("1001011", shown(detail, R.id.broker_bar, R.id.personal_bar, R.id.LinearLayout_dis, R.id.ImageView_line2,
				R.id.frame_rent_detail_more_tag, R.id.ImageView_line3, R.id.LinearLayout_feature));
		assertEquals("10", dots(detail));
		// Type 2 marks the rent listing in history, next to the thumbnail from the list.
		assertEquals("[2008 2 星光城 江景三房 http://img.example/house/2008_1s.png]",
				rows(new HouseHistoryDB(context).getAllHistory()));
	}

	@Test
	public void priceContactBarPhotosAndTextsFollowTheListing() {
		// 个人的出售房源，价格为 0：面议，不显示总价；拨号栏上是房主的名字
		Activity sale = detail(SaleDetailActivity.class, "1017");
		// Listing 1017 is priced 0, so the price field shows the negotiable text. In the next
		// line, 010 reads total-price layout hidden, personal bar shown, broker bar hidden.
		assertEquals("总价：|面议|李女士  ", texts(sale, R.id.zTextView015, R.id.TextView_saledetail_price,
				R.id.TextView_call_bar_text_name));
		assertEquals("010", shown(sale, R.id.TextView_total_price_layout, R.id.personal_bar, R.id.broker_bar));
		// 没有照片、描述和特色：无图的图片，没有圆点，两栏隐去
		Activity bare = detail(SaleDetailActivity.class, "1018");
		assertEquals("", dots(bare));
		assertEquals("100101", shown(bare, R.id.ImageView_nophoto, R.id.LinearLayout_dis, R.id.LinearLayout_feature,
				R.id.ImageView_line2, R.id.frame_sale_detail_more_dis, R.id.ImageView_line3));
		// 出租价格为 0：面议
		Activity rent = detail(RentDetailActivity.class, "2014");
		assertEquals("面议|王先生  ", texts(rent, R.id.TextView_rentdetail_cent, R.id.TextView_call_bar_text_name));
		// 没有这条房源：提示没有数据，不记历史
		detail(SaleDetailActivity.class, "9999");
		assertEquals(context.getString(R.string.commom_data_null), ShadowToast.getTextOfLatestToast());
		assertEquals(3, new HouseHistoryDB(context).getAllHistory().size());
		// 有总价而面积为 0：不算单价
		assertEquals("", texts(detail(SaleDetailActivity.class, "1103"), R.id.TextView_saledetail_price));
	}

	@Test
	public void favouriteButtonSavesThenRemoves() {
		Activity detail = detail(RentDetailActivity.class, "2011");
		assertEquals("收藏", texts(detail, R.id.Button_rightbutton));
		// The tap goes to Relative_bar_right, while the state is read from Button_rightbutton's
		// label.
		detail.findViewById(R.id.Relative_bar_right).performClick();
		assertEquals("已收藏", texts(detail, R.id.Button_rightbutton));
		assertEquals("[2011 2 个人出租 民生小区 两房 http://img.example/house/2011_1s.png]",
				rows(new HouseFavoriteDB(context).getAllFavorite()));
		// 再次打开时读出已收藏，再点一次取消
		Activity again = detail(RentDetailActivity.class, "2011");
		assertEquals("已收藏", texts(again, R.id.Button_rightbutton));
		again.findViewById(R.id.Relative_bar_right).performClick();
		assertEquals("收藏", texts(again, R.id.Button_rightbutton));
		// A count of 0 proves the second tap deleted the row rather than only changing the label.
		assertEquals(0, new HouseFavoriteDB(context).getFavoriteCount());
	}

	@Test
	public void callAsksThenDialsSmsAndCommunitySearch() {
		Activity personal = detail(SaleDetailActivity.class, "1017");
		((ViewGroup) personal.findViewById(R.id.personal_bar)).getChildAt(0).performClick();
		assertDials(personal, "拨打电话给李女士", "tel:13978001234");
		// 经纪人：拉开抽屉，电话、短信
		Activity broker = fromList(R.id.tab_first_radio_id, 1);
		// The check that content is shown proves the drawer opened before its call and SMS rows
		// are tapped.
		broker.findViewById(R.id.relative_handle).performClick();
		assertEquals("1", shown(broker, R.id.content));
		broker.findViewById(R.id.relativelayout_broker_phonecall).performClick();
		assertDials(broker, "拨打电话给陈丽华", "tel:13907712002");
		broker.findViewById(R.id.relativelayout_broker_msn).performClick();
		Intent sms = started(broker);
		assertEquals(Intent.ACTION_SENDTO + " smsto:13907712002", sms.getAction() + " " + sms.getData());
		// Only the end of the body is checked; it carries the layout, area and total price of
		// 1009.
		assertTrue(sms.getStringExtra("sms_body").endsWith("看到您发布的房源：3室2厅1卫，98平，96万元。请尽快与我联系"));
		// 小区一栏：同一小区的出售房源
		((View) broker.findViewById(R.id.TextView_saledetail_community).getParent()).performClick();
		Intent search = started(broker);
		// The search intent carries the community name and search_type 1. Starting it runs the
		// search, which must list only 1009.
		assertEquals("广西大学东校园小区 1", search.getStringExtra("keyword") + " " + search.getIntExtra("search_type", 0));
		ListView found = (ListView) AppDriver.start(search).findViewById(R.id.ListView);
		await(() -> ids(found).equals("1009"));
	}

	@Test
	public void reportChecksReasonAndPhoneThenSendsListingId() {
		// reports is static on the service and survives between tests, so it is emptied before
		// counting.
		HouseService.reports.clear();
		Activity detail = detail(SaleDetailActivity.class, "1009");
		AppDriver.viewWithText(detail.getWindow().getDecorView(), "举报").performClick();
		ReportHouseActivity form = (ReportHouseActivity) AppDriver.start(started(detail));
		assertEquals("虚假房源|房源已售出或已出租|其他", texts(form, R.id.RadioButton_reason1, R.id.RadioButton_reason2,
				R.id.RadioButton_reason3));
		View submit = AppDriver.viewWithText(form.getWindow().getDecorView(), "立即举报");
		// Submit is pressed after each missing piece in turn: reason, text for the third reason,
		// phone, then a valid phone. Every rejection only shows a toast.
		submit.performClick();
		assertEquals("请选择举报理由", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.RadioButton_reason3).performClick();
		submit.performClick();
		assertEquals("请填写举报理由", ShadowToast.getTextOfLatestToast());
		((TextView) form.findViewById(R.id.EditText_report_content)).setText("电话打不通");
		submit.performClick();
		assertEquals("请填写手机号码", ShadowToast.getTextOfLatestToast());
		((TextView) form.findViewById(R.id.EditText_report_phone)).setText("12345");
		submit.performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		// None of the four rejected submits reached the service.
		assertEquals(0, HouseService.reports.size());
		((TextView) form.findViewById(R.id.EditText_report_phone)).setText("13812345678");
		submit.performClick();
		// A successful send finishes the form, so finishing is the signal that the reply came
		// back.
		await(form::isFinishing);
		assertEquals("举报成功，感谢您的监督！", ShadowToast.getTextOfLatestToast());
		Map<String, String> sent = HouseService.reports.get(0);
		// The service got the listing id, phone and content under SaleID, Tel and Contents.
		assertEquals("1009 13812345678 电话打不通", sent.get("SaleID") + " " + sent.get("Tel") + " " + sent.get("Contents"));
	}

	@Test
	public void brokerShopShowsProfileAndOpensListsAndListings() {
		Activity detail = detail(SaleDetailActivity.class, "1009");
		detail.findViewById(R.id.ImageView_avatar_photo).performClick();
		Activity shop = AppDriver.start(started(detail));
		assertEquals("5002", shop.getIntent().getStringExtra("uid"));
		ListView recommended = (ListView) shop.findViewById(R.id.ListView);
		// Waits for five recommended rows, so the shop's data has arrived before the profile is
		// read.
		await(() -> ids(recommended).split(" ").length == 5);
		assertEquals("陈丽华|南宁鑫源地产|13907712002|西乡塘区|5|8", texts(shop, R.id.TextView_broker_name,
				R.id.TextView_broker_company, R.id.TextView_broker_cellphone, R.id.TextView_broker_service_region,
				R.id.TextView_broker_renthouse_count, R.id.TextView_broker_salehouse_count));
		// 实名认证过，诚信认证没有；头像是下载的，不是默认图
		assertEquals("01", shown(shop, R.id.ImageView_broker_credit, R.id.ImageView_broker_id));
		Bitmap photo = ((BitmapDrawable) ((ImageView) shop.findViewById(R.id.ImageView_broker_photo)).getDrawable()).getBitmap();
		// The fallback is the corner pixel of shop_acq. The photo's centre must differ from it for
		// the avatar to count as downloaded.
		int fallback = BitmapFactory.decodeResource(shop.getResources(), R.drawable.shop_acq).getPixel(0, 0);
		assertNotEquals(fallback, photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2));
		// 推荐房源：最新的五条置顶房源，出租的打开出租详情，出售的打开出售详情
		assertEquals("2008 1009 2006 1015 1010", ids(recommended));
		// Row 1 is the rent listing 2008 and row 2 the sale 1009, so each opens its own detail
		// with its own extra key.
		assertOpens(shop, recommended, 1, "rentid", "2008");
		assertOpens(shop, recommended, 2, "saleid", "1009");
		// 出售房源：全部列表，每页三条（调小的页大小），"更多"接着加载，到最后一页不再显示
		Constants.PAGE_SIZE = 3;
		shop.findViewById(R.id.Relative_sale_list).performClick();
		Activity sales = open(started(shop));
		assertEquals(context.getString(R.string.broker_all_list_sale) + "|8", texts(sales, R.id.TextView_bar_title, R.id.TextView_count));
		ListView all = (ListView) sales.findViewById(R.id.ListView);
		assertEquals("1009 1012 1015", ids(all));
		more(all).performClick();
		await(() -> ids(all).split(" ").length == 6);
		more(all).performClick();
		await(() -> ids(all).split(" ").length == 8);
		assertEquals("1009 1012 1015 1010 1013 1016 1011 1014", ids(all));
		assertEquals("0", shown(sales, R.id.LinearLayout_More));
		// Row positions run one ahead of the ids order (row 1 opened 2008, the first id), so row 8
		// is the eighth listing, 1014.
		assertOpens(sales, all, 8, "saleid", "1014");
		// 出租房源
		shop.findViewById(R.id.Relative_rent_list).performClick();
		Activity rents = open(started(shop));
		assertEquals(context.getString(R.string.broker_all_list_rent) + "|5", texts(rents, R.id.TextView_bar_title, R.id.TextView_count));
		assertOpens(rents, (ListView) rents.findViewById(R.id.ListView), 1, "rentid", "2008");
	}

	/** The ids of the listings in a list, in order. */
	private static String ids(ListView list) {
		StringJoiner out = new StringJoiner(" ");
		// Walks every adapter item and keeps only House entries, so rows of other types add
		// nothing; a null adapter gives an empty string.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof House) {
				out.add(((House) list.getAdapter().getItem(i)).getSaleId());
			}
		}
		return out.toString();
	}

	/** The "more" of a list's footer, which must show. */
	private static View more(ListView list) {
		// Builds the view for the last adapter position, the footer, and finds its more view
		// there.
		View more = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.LinearLayout_More);
		assertEquals(View.VISIBLE, more.getVisibility());
		return more;
	}

	/** Taps a row and checks the detail started with the listing's id. */
	private static void assertOpens(Activity screen, ListView list, int row, String key, String id) {
		// A null view is enough: the click reaches the list's item click listener with the row's
		// position and id.
		list.performItemClick(null, row, list.getItemIdAtPosition(row));
		assertEquals(id, started(screen).getStringExtra(key));
	}

	/** Saved listings: id, type, title, thumbnail. */
	private static String rows(List<House> houses) {
		StringJoiner out = new StringJoiner(", ", "[", "]");
		for (House house : houses) {
			out.add(house.getSaleId() + " " + house.getType() + " " + house.getTitle() + " " + house.getThumbImgUrl());
		}
		return out.toString();
	}

	/** Checks the question, says OK and checks the number dialled. */
	private static void assertDials(Activity screen, String question, String number) {
		// Takes the latest dialog, so the tap that raised it must come just before this call.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(question, shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Gives the button's handling time to start the dial intent before it is read.
		AppDriver.settle(50);
		Intent dial = started(screen);
		assertEquals(Intent.ACTION_DIAL + " " + number, dial.getAction() + " " + dial.getData());
	}


	/** Taps a row of a tab's list (home, rent) and opens the detail that the tab starts. */
	private Activity fromList(int radio, int row) {
		// toTabHost brings up the tab group on Wi-Fi; each tab's own activity lives in its
		// LocalActivityManager.
		ActivityGroup tabs = AppDriver.toTabHost(ConnectivityManager.TYPE_WIFI);
		tabs.findViewById(radio).performClick();
		Activity tab = tabs.getLocalActivityManager().getCurrentActivity();
		ListView list = (ListView) tab.findViewById(R.id.ListView);
		// Waits for more items than row + 1, so the tapped position exists before the click.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() > row + 1);
		list.performItemClick(null, row, list.getItemIdAtPosition(row));
		// The host is checked first and then the tab, because a tab's activity may start the
		// detail through its parent.
		return open(started(tabs, tab));
	}

	/** Opens a detail with the intent a list sends. */
	private Activity detail(Class<? extends Activity> screen, String id) {
		// Detail screens fetch from the service, so the proxy and the Wi-Fi network are set before
		// the activity starts.
		HouseServiceSetup.start();
		AppDriver.setNetwork(ConnectivityManager.TYPE_WIFI);
		return open(new Intent(context, screen).putExtra(screen == SaleDetailActivity.class ? "saleid" : "rentid", id)
				.putExtra("thumbImgUrl", "http://img.example/house/" + id + "_1s.png"));
	}

	/** Starts a screen, waits for its progress dialog to go and its workers to report. */
	private static Activity open(Intent intent) {
		Activity screen = AppDriver.start(intent);
		// getLatestDialog must not be null here: every screen opened this way is expected to show
		// a loading dialog first.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		// A further 300 ms lets results posted after the dialog closes reach the views.
		AppDriver.settle(300);
		return screen;
	}

	/** The intent one of the activities started last (a tab starts through its host). */
	private static Intent started(Activity... activities) {
		for (Activity activity : activities) {
			// getNextStartedActivity takes the intent off the queue, so reading the same launch
			// twice gives null the second time.
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
		}
		return null;
	}

	/** Runs the looper until the condition holds, at most ten seconds. */
	private static void await(BooleanSupplier condition) {
		// A timeout fails the test with this message instead of letting later assertions fail on
		// half-loaded views.
		assertTrue("waited ten seconds", AppDriver.until(condition, 10000));
	}

	private static String texts(Activity screen, int... ids) {
		StringJoiner out = new StringJoiner("|");
		for (int id : ids) {
			// Each id must be a TextView; any other view type fails the cast.
			out.add(((TextView) screen.findViewById(id)).getText());
		}
		return out.toString();
	}

	/** 1 for each view shown, 0 for each hidden. */
	private static String shown(Activity screen, int... ids) {
		StringBuilder out = new StringBuilder();
		for (int id : ids) {
			// The strings read in the order the ids were passed, so 010 for three ids means only
			// the second is visible.
			out.append(screen.findViewById(id).getVisibility() == View.VISIBLE ? '1' : '0');
		}
		return out.toString();
	}

	/** The page dots under the photos, 1 for the lit one. */
	private static String dots(Activity screen) {
		ViewGroup group = (ViewGroup) screen.findViewById(R.id.LinearLayout_current_page);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < group.getChildCount(); i++) {
			// Compares the source resource of each dot's background with ball_01_light; any other
			// background reads 0.
			out.append(shadowOf(group.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.ball_01_light ? '1' : '0');
		}
		return out.toString();
	}

	@Test
	public void upwardDragOnThePhotosScrollsTheDetail() {
		Activity detail = detail(SaleDetailActivity.class, "1009");
		ScrollView scroll = (ScrollView) detail.findViewById(R.id.scrollview_sale);
		// 在照片右侧向上拖：竖向滑动归详情页
		drag(scroll, null, 300, 200, 300, 20);
		// Any positive scroll shows that the upward drag started on the photos reached the scroll
		// view.
		assertTrue(scroll.getScrollY() > 0);
	}

	@Test
	public void detailScrollsAgainAfterASwipeThroughThePhotos() {
		Activity detail = detail(SaleDetailActivity.class, "1009");
		ScrollView scroll = (ScrollView) detail.findViewById(R.id.scrollview_sale);
		// First a leftward swipe on the photos at y 100 that the pager keeps from the fifth step
		// on, then an upward drag at x 50. The detail must still scroll after the pager held the
		// earlier gesture.
		drag(scroll, detail.findViewById(R.id.ViewPager_seledetail_picture), 250, 100, 50, 100);
		drag(scroll, null, 50, 200, 50, 20);
		assertTrue(scroll.getScrollY() > 0);
	}

	/**
	 * A finger put down on the scroll view, moved in ten steps and lifted; a child, when given,
	 * keeps the gesture from the fifth step on, as a pager that takes a sideways swipe does.
	 */
	private static void drag(ScrollView scroll, View child, float x1, float y1, float x2, float y2) {
		long now = SystemClock.uptimeMillis();
		scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int i = 1; i <= 10; i++) {
			if (i == 5 && child != null) {
				// The request goes to the child's parent, which must pass it up for the scroll
				// view to stop intercepting.
				child.getParent().requestDisallowInterceptTouchEvent(true);
			}
			// Step i moves i tenths of the way. For 300,200 to 300,20, the fifth step is at y 110
			// and the tenth at y 20.
			scroll.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE,
					x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
		}
		// The up comes 220 ms after the down, 20 ms after the last move at 200.
		scroll.dispatchTouchEvent(MotionEvent.obtain(now, now + 220, MotionEvent.ACTION_UP, x2, y2, 0));
		// settle(0) lets the looper run the work the gesture queued before the test reads the
		// scroll position.
		AppDriver.settle(0);
	}
}
