/*
 * Drives the news tab through AppDriver under Robolectric and checks the list, its paging and
 * refresh, and the detail a row opens. newsTab must run first in every test, because it stores the
 * InformationActivity and its ListView in fields that rows, more, nextPage, openRow and pull then
 * read. Paging clicks the footer view LinearLayout_More and waits with AppDriver.settle, and
 * refresh is a synthetic touch drag. HouseServiceSetup.start runs after every test, whatever state
 * a test left the connection in.
 */
package com.zenvilor.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvilor.HouseServiceSetup;
import com.zenvilor.activity.InformationActivity;
import com.zenvilor.activity.NewsDetailActivity;
import com.zenvilor.activity.TabIndexActivity;
import com.zenvilor.harness.AppDriver;
import com.zenvilor.harness.HeldRequest;
import com.zenvilor.main.R;
import com.zenvilor.model.News;
import com.zenvilor.util.WebImageSDCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The news tab: the list with its pages and refresh, and the detail a row opens.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	/**
	 * Set by newsTab; null until it has run.
	 */
	private InformationActivity news;
	private ListView list;

	@After
	public void reachService() {
		HouseServiceSetup.start();
	}

	@Test
	public void listPagesRefreshesAndOpensDetail() {
		// 装着有空间的存储卡
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers free blocks for the card, so the thumbnail cache has room to write the file
		// checked below.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		AppDriver.resetSettings();
		newsTab();
		// 城市 1 有 13 条资讯，每页 10 条，最新的在前
		assertEquals(10, rows());
		// Position 1 is the first news row, because position 0 is taken by a header view that
		// rows() also leaves out.
		View row = list.getChildAt(1);
		assertEquals("不动产登记可网上办理\n二手房过户可网上预约。\n2025-11-27 12:11:00\n", AppDriver.texts(row));
		ImageView picture = (ImageView) row.findViewById(R.id.i_infor_lefimg_id);
		// The picture must not still be the no_images placeholder, which shows that an image was
		// set.
		assertNotEquals(R.drawable.no_images, shadowOf(picture.getDrawable()).getCreatedFromResId());
		// 缩略图存到存储卡上
		News first = (News) list.getItemAtPosition(1);
		// Polls for up to 3000 ms, because the file may land after the row is already shown.
		assertTrue(AppDriver.until(() -> WebImageSDCache.checkImageIsExistInSD(first.getNews_imgurl_thumb()), 3000));
		// 10 of the 13 items are loaded, so the footer still offers more; page 2 adds the last 3
		// and the footer hides.
		assertTrue(more());
		nextPage();
		assertEquals(13, rows());
		assertFalse(more());
		// Refresh reloads from page 1, so the list is back to 10 rows and the footer shows again.
		pull();
		AppDriver.settle(1500);
		assertEquals(10, rows());
		assertTrue(more());
		Activity detail = openRow(1);
		assertTrue(detail instanceof NewsDetailActivity);
		assertEquals("不动产登记可网上办理", ((TextView) detail.findViewById(R.id.txt_newsTitle)).getText());
	}

	@Test
	public void detailShowsFieldsEachPageAndTipOnce() {
		newsTab();
		nextPage();
		// 第 11 条是分两页的 3 号资讯
		Activity detail = openRow(11);
		assertEquals("老房翻新装修要点\n发布时间：\n2025-11-07 12:21:00\n来源：\n示例家居\n作者：\n王丽\n编辑：\n张伟\n",
				AppDriver.texts(detail.findViewById(R.id.news_detail_scrollview)));
		ViewGroup pages = (ViewGroup) detail.findViewById(R.id.news_content_layout);
		// Each content page gets its own child with a WebView, and page() reads the HTML last
		// loaded into it.
		assertEquals(2, pages.getChildCount());
		assertTrue(page(pages, 0).contains("第一页"));
		assertTrue(page(pages, 1).contains("第二页"));
		View tip = detail.findViewById(R.id.ImageView_tip);
		assertTrue(tip.isShown());
		tip.performClick();
		assertFalse(tip.isShown());
		// A detail opened later still hides the tip, so its dismissal is remembered beyond one
		// activity.
		assertFalse(openRow(1).findViewById(R.id.ImageView_tip).isShown());
	}

	@Test
	public void failedPageCanBeAskedAgain() {
		newsTab();
		// 服务连不上：提示网络错误，"更多"回来，下次仍取第 2 页
		System.setProperty("http.proxyPort", "1");
		nextPage();
		assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
		// The failed page leaves the 10 rows as they were and brings the footer back, so it can be
		// tapped again.
		assertEquals(10, rows());
		assertTrue(more());
		HouseServiceSetup.start();
		nextPage();
		assertEquals(13, rows());
	}

	@Test
	public void refreshWhileANextPageIsOnItsWayShowsTheFirstPage() throws Exception {
		newsTab();
		// 第 2 页还在路上时下拉刷新：那一页回来后不再接到刷新后的列表上
		HeldRequest held = new HeldRequest();
		// Clicked directly rather than through nextPage, which would settle and let page 2 arrive
		// before the refresh.
		list.findViewById(R.id.LinearLayout_More).performClick();
		held.awaitRequest();
		pull();
		AppDriver.settle(1500);
		held.release();
		AppDriver.settle(1500);
		// Only the refreshed first page remains; the late page 2 was not appended.
		assertEquals(10, rows());
		assertTrue(more());
	}

	/** From a later start to the news tab, with its first page loaded. */
	private void newsTab() {
		TabIndexActivity tabs = AppDriver.toTabHost(ConnectivityManager.TYPE_WIFI);
		tabs.findViewById(R.id.tab_infor_radio_id).performClick();
		// The tab's activity runs inside the ActivityGroup's LocalActivityManager, so it is looked
		// up there.
		news = (InformationActivity) ((ActivityGroup) tabs).getLocalActivityManager().getCurrentActivity();
		list = (ListView) news.findViewById(R.id.ListView);
		AppDriver.settle(1500);
	}

	private void nextPage() {
		list.findViewById(R.id.LinearLayout_More).performClick();
		AppDriver.settle(1500);
	}

	private int rows() {
		// getCount includes header and footer views; with one of each, a count of 12 gives 10
		// rows.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Whether the footer offers the next page. */
	private boolean more() {
		return list.findViewById(R.id.LinearLayout_More).getVisibility() == View.VISIBLE;
	}

	/** Taps the row at the list position, builds the detail it opens, loaded. */
	private Activity openRow(int position) {
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		// The tap only records an Intent, and AppDriver.start builds the activity from it.
		Activity detail = AppDriver.start(shadowOf(news).getNextStartedActivity());
		AppDriver.settle(1000);
		return detail;
	}

	private static String page(ViewGroup pages, int index) {
		WebView web = (WebView) pages.getChildAt(index).findViewById(R.id.web_news_content);
		// Reads the data string last passed to loadDataWithBaseURL on that page's WebView.
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** A finger drawn down the list from its top and lifted. */
	private void pull() {
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// Six moves go from y=110 to y=610 in steps of 100, which is a 600 px drag below the down
		// at y=10, released at its end.
		for (int y = 110; y <= 610; y += 100) {
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 610, 0));
	}
}
