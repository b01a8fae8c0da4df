/*
 * Each test seeds the favourite and history databases or the service's state, reaches the more tab
 * through moreTab and taps its rows. Screens the more tab starts are recorded by the application's
 * shadow and then built with AppDriver.start. Questions are read from ShadowAlertDialog's latest
 * dialog and answered through its buttons, and toasts are read through ShadowToast. After every
 * test the service version is put back and the house service setup restarted, because some tests
 * change HouseService.version or http.proxyPort.
 */
package com.zenvilor.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvilor.HouseServiceSetup;
import com.zenvilor.activity.AboutActivity;
import com.zenvilor.activity.FeedbackActivity;
import com.zenvilor.activity.HouseFavoriteListActivity;
import com.zenvilor.activity.HouseHistoryListActivity;
import com.zenvilor.activity.MoreActivity;
import com.zenvilor.activity.RentDetailActivity;
import com.zenvilor.activity.SaleDetailActivity;
import com.zenvilor.db.HouseFavoriteDB;
import com.zenvilor.db.HouseHistoryDB;
import com.zenvilor.harness.AppDriver;
import com.zenvilor.main.R;
import com.zenvilor.model.House;
import com.zenvilor.util.AppInfo;
import com.zenvilor.util.Constants;

import houseservice.HouseService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The more tab and the screens it opens, from the tab host.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	private static final int WIFI = ConnectivityManager.TYPE_WIFI;
	private static final int YES = AlertDialog.BUTTON_POSITIVE;
	private static final int NO = AlertDialog.BUTTON_NEGATIVE;
	private static final String MOBILE_ASK = "检查到你正在使用移动网络，确定下载图片？";
	private final Context context = RuntimeEnvironment.getApplication();
	private Activity tabs;
	private MoreActivity more;
	/**
	 * Captured when the test instance is created, before the test can change it.
	 */
	private final String version = HouseService.version;

	@After
	public void restoreService() {
		HouseService.version = version;
		HouseServiceSetup.start();
	}

	@Test
	public void countsListsSelectAndDelete() {
		HouseFavoriteDB favorites = twoFavorites();
		HouseHistoryDB history = new HouseHistoryDB(context);
		history.addHistory(house("21", 1, "五象新区两房"));
		history.addHistory(house("22", 2, "江南区一房"));
		history.addHistory(house("23", 1, "良庆区四房"));
		moreTab(WIFI);
		// The first count is favourites, the second history.
		assertEquals("2 3", counts());
		Activity list = open(R.id.Relative_collect, HouseFavoriteListActivity.class);
		assertTrue(AppDriver.texts(list.getWindow().getDecorView()).startsWith("返回\n我的收藏\n青秀区三房\n"));
		ListView rows = (ListView) list.findViewById(R.id.ListView);
		// A long press starts selection and ticks the pressed row.
		longPress(rows, 0);
		assertEquals("10", ticks(rows));
		delete(list, YES);
		assertEquals("12", favorites.getAllFavorite().get(0).getSaleId());
		list = open(R.id.Relative_history, HouseHistoryListActivity.class);
		assertTrue(AppDriver.texts(list.getWindow().getDecorView()).startsWith("返回\n浏览记录\n五象新区两房\n"));
		rows = (ListView) list.findViewById(R.id.ListView);
		longPress(rows, 0);
		// During selection a tap toggles a row's box instead of opening it.
		tapRow(rows, 2);
		assertEquals("101", ticks(rows));
		delete(list, YES);
		// After a confirmed delete, selection ends and the remaining row's box is hidden.
		assertEquals("-", ticks(rows));
		assertEquals("22", history.getAllHistory().get(0).getSaleId());
		// 从列表回来时重新计数
		Instrumentation instrumentation = ReflectionHelpers.getField(tabs, "mInstrumentation");
		instrumentation.callActivityOnPause(tabs);
		instrumentation.callActivityOnResume(tabs);
		assertEquals("1 1", counts());
	}

	@Test
	public void rowsOpenDetailsUntilSelectingAndOnlyConfirmedDeletes() {
		HouseFavoriteDB favorites = twoFavorites();
		moreTab(WIFI);
		Activity list = open(R.id.Relative_collect, HouseFavoriteListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.ListView);
		tapRow(rows, 0);
		// A type 1 row opens the sale detail with "saleid", and a type 2 row opens the rent detail
		// with "rentid".
		assertEquals("11", started(SaleDetailActivity.class).getStringExtra("saleid"));
		tapRow(rows, 1);
		assertEquals("12", started(RentDetailActivity.class).getStringExtra("rentid"));
		// 选择中点一下切换勾选；什么都没选时删除不问
		longPress(rows, 1);
		tapRow(rows, 1);
		assertEquals("00", ticks(rows));
		list.findViewById(R.id.Relative_bar_right).performClick();
		// With no row ticked, the delete button asks nothing.
		assertNull(asking());
		tapRow(rows, 0);
		// Answering no keeps both favourites and the current selection.
		delete(list, NO);
		assertEquals("10", ticks(rows));
		assertEquals(2, favorites.getFavoriteCount());
		// BACK 只退出选择
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppDriver.settle(0);
		assertFalse(list.isFinishing());
		assertEquals("--", ticks(rows));
		assertFalse(list.findViewById(R.id.Relative_bar_right).isShown());
	}

	@Test
	public void clearCacheEmptiesHistoryAndImagesKeepsFavourites() throws IOException {
		new HouseFavoriteDB(context).addFavorite(house("11", 1, "青秀区三房"));
		new HouseHistoryDB(context).addHistory(house("21", 1, "五象新区两房"));
		moreTab(WIFI);
		// One image sits in the app's image cache directory and one in the image loader's disc
		// cache, so the clear is checked for both.
		File sdImage = new File(Constants.getImageCacheDir(), "1s.png");
		File loaderImage = ImageLoader.getInstance().getDiscCache().get("http://img.example/news/1.png");
		for (File image : new File[] { sdImage, loaderImage }) {
			image.getParentFile().mkdirs();
			assertTrue(image.createNewFile());
		}
		tap(R.id.Relative_clear);
		// Answering no deletes nothing.
		answer("清空缓存将删除您所有的浏览信息！", NO);
		assertTrue(sdImage.exists());
		tap(R.id.Relative_clear);
		answer("清空缓存将删除您所有的浏览信息！", YES);
		AppDriver.settle(500);
		assertEquals("缓存已删除", ShadowToast.getTextOfLatestToast());
		// Clearing empties history and the images but keeps favourites.
		assertEquals("1 0", counts());
		assertFalse(sdImage.exists());
		assertFalse(loaderImage.exists());
		assertEquals(0, new HouseHistoryDB(context).getHistoryCount());
		assertEquals(1, new HouseFavoriteDB(context).getFavoriteCount());
	}

	@Test
	public void feedbackRefusesEmptySendsTextAndAboutShowsText() {
		moreTab(WIFI);
		Activity feedback = open(R.id.Relative_advice, FeedbackActivity.class);
		int sent = HouseService.feedbackMessages.size();
		feedback.findViewById(R.id.okButton).performClick();
		AppDriver.settle(500);
		assertEquals("请填写您的意见或建议", ShadowToast.getTextOfLatestToast());
		assertEquals(sent, HouseService.feedbackMessages.size());
		send(feedback, "地图找房不好用");
		// The stored message begins with the text and a comma.
		assertTrue(HouseService.feedbackMessages.get(sent).startsWith("地图找房不好用,"));
		assertEquals("感谢您的反馈，我们会尽快处理！", ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
		Activity about = open(R.id.Relative_about, AboutActivity.class);
		assertTrue(((TextView) about.findViewById(R.id.contentText)).getText().toString()
				.startsWith("示例网（www.home-sample.example）是示例传媒有限公司运营的"));
	}

	@Test
	public void imageSettingIsStoredAndAskedOnMobile() {
		moreTab(WIFI);
		CheckBox box = (CheckBox) more.findViewById(R.id.CheckBox_more_download_setting);
		// The box shows the inverse of the stored download_image_without_wifi setting: unchecked
		// while that setting is true, which is its default.
		assertFalse(box.isChecked());
		box.performClick();
		assertFalse(storedSetting());
		box.performClick();
		assertTrue(storedSetting());
		assertNull(asking());
		// 移动网络上打开图片下载先问；取消时勾选和设置都不变
		AppInfo.setImageSetting(context, false);
		moreTab(ConnectivityManager.TYPE_MOBILE);
		box = (CheckBox) more.findViewById(R.id.CheckBox_more_download_setting);
		assertTrue(box.isChecked());
		box.performClick();
		answer(MOBILE_ASK, NO);
		assertFalse(storedSetting());
		// Answering no leaves both the box and the stored setting unchanged.
		assertTrue(box.isChecked());
		box.performClick();
		answer(MOBILE_ASK, YES);
		assertTrue(storedSetting());
		// Answering yes stores the setting, sets AppInfo.isDownLoadImage and unchecks the box.
		assertTrue(AppInfo.isDownLoadImage);
		assertFalse(box.isChecked());
	}

	@Test
	public void updateCheckSaysNewestOrOffersUpdate() {
		moreTab(WIFI);
		// The wait lets the tab's startup work finish before the check is tapped.
		AppDriver.settle(500);
		tap(R.id.Relative_check_new);
		AppDriver.settle(1000);
		assertEquals("您当前使用的已经是最新版本", ShadowToast.getTextOfLatestToast());
		// A higher service version makes the check offer an update. Answering no starts no
		// service.
		HouseService.version = "1.1";
		tap(R.id.Relative_check_new);
		AppDriver.settle(1000);
		AlertDialog ask = answer(context.getString(R.string.update_app_checkmessage), NO);
		assertEquals(context.getString(R.string.update_app_title1), shadowOf(ask).getTitle().toString());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void unreachableServiceRefusesFeedback() {
		moreTab(WIFI);
		// The proxy is pointed away before the feedback screen opens, so sending fails and the
		// screen stays open.
		System.setProperty("http.proxyPort", "1");
		Activity feedback = open(R.id.Relative_advice, FeedbackActivity.class);
		send(feedback, "地图找房不好用");
		assertEquals("暂时无法提交您的意见，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
	}

	/** From a later start on the network to the more tab. */
	private void moreTab(int network) {
		tabs = AppDriver.toTabHost(network);
		tabs.findViewById(R.id.tab_more_radio_id).performClick();
		// After the radio click, the current embedded activity is the more screen.
		more = (MoreActivity) ((ActivityGroup) tabs).getLocalActivityManager().getCurrentActivity();
	}

	private HouseFavoriteDB twoFavorites() {
		HouseFavoriteDB favorites = new HouseFavoriteDB(context);
		favorites.addFavorite(house("11", 1, "青秀区三房"));
		favorites.addFavorite(house("12", 2, "西乡塘单间"));
		return favorites;
	}

	private static House house(String id, int type, String title) {
		House house = new House();
		house.setSaleId(id);
		house.setType(type);
		house.setTitle(title);
		// Every house gets price "80". Type 1 makes a sale and type 2 a rent, as the detail
		// screens opened from the rows show.
		house.setPrice("80");
		return house;
	}

	/** The favourite and history counts the more tab shows. */
	private String counts() {
		return ((TextView) more.findViewById(R.id.TextView_collect_count)).getText() + " "
				+ ((TextView) more.findViewById(R.id.TextView_history_count)).getText();
	}

	private boolean storedSetting() {
		// The value defaults to true when the setting was never stored.
		return (Boolean) AppInfo.getSettingFromSharedPreferences(context, "download_image_without_wifi", true);
	}

	/** A finger down and up on a row of the more tab. */
	private void tap(int row) {
		// A down and an up at (1,1) go through dispatchTouchEvent, so the row's own touch handling
		// runs. The looper is then settled once.
		long now = SystemClock.uptimeMillis();
		more.findViewById(row).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		more.findViewById(row).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		AppDriver.settle(0);
	}

	/** Taps a row of the more tab, builds the screen it opens. */
	private Activity open(int row, Class<? extends Activity> type) {
		tap(row);
		return AppDriver.start(started(type));
	}

	private static Intent started(Class<? extends Activity> type) {
		// Screens opened from the embedded more tab are recorded on the application's shadow. The
		// assertion fails if the wrong class was started.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	private static void send(Activity feedback, String text) {
		((EditText) feedback.findViewById(R.id.editText1)).setText(text);
		feedback.findViewById(R.id.okButton).performClick();
		AppDriver.settle(1000);
	}

	/** Each row's box: 1 ticked, 0 not, - hidden. */
	private static String ticks(ListView rows) {
		StringBuilder out = new StringBuilder();
		// Only the child views now on screen are read. Rows without a CheckBox add nothing.
		for (int i = 0; i < rows.getChildCount(); i++) {
			CheckBox box = (CheckBox) rows.getChildAt(i).findViewById(R.id.CheckBox);
			if (box != null) {
				out.append(box.getVisibility() != View.VISIBLE ? '-' : box.isChecked() ? '1' : '0');
			}
		}
		return out.toString();
	}

	private static void delete(Activity list, int which) {
		list.findViewById(R.id.Relative_bar_right).performClick();
		answer(list.getString(R.string.commom_sure_to_delete), which);
	}

	/** The message of the question showing, or null. */
	private static String asking() {
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Progress dialogs and dismissed dialogs count as no question, so a loading spinner is
		// never read as one.
		return ask == null || !ask.isShowing() || ask instanceof ProgressDialog ? null : shadowOf(ask).getMessage().toString();
	}

	/** Clicks a button of the question showing, which must say the message. */
	private static AlertDialog answer(String message, int which) {
		assertEquals(message, asking());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(which).performClick();
		AppDriver.settle(0);
		return ask;
	}

	private static void tapRow(ListView rows, int position) {
		// The row's child view and item id are passed along as a real tap would.
		rows.performItemClick(rows.getChildAt(position), position, rows.getItemIdAtPosition(position));
		AppDriver.settle(0);
	}

	/** A finger held on the row past the long-press time. */
	private static void longPress(ListView rows, int position) {
		// The press lands 5 px below the row's top. The main looper then runs for twice the
		// long-press timeout on Robolectric's clock, so the long-press callback fires before the
		// finger lifts.
		int y = rows.getChildAt(position).getTop() + 5;
		long now = SystemClock.uptimeMillis();
		rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2));
		now = SystemClock.uptimeMillis();
		rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
		AppDriver.settle(0);
	}

	@Test
	public void favouriteThumbnailFromTheCardLeavesNoFileOpen() throws IOException {
		// 存储卡已装上，卡上的缓存里有这条收藏的缩略图
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The file name matches the last segment of the thumbnail URL set below.
		File thumb = new File(Constants.getImageCacheDir(), "31_1s.png");
		thumb.getParentFile().mkdirs();
		Files.write(thumb.toPath(), new byte[] { 1, 2, 3 });
		House house = house("31", 1, "青秀区三房");
		house.setThumbImgUrl("http://img.example/house/31_1s.png");
		new HouseFavoriteDB(context).addFavorite(house);
		moreTab(WIFI);
		open(R.id.Relative_collect, HouseFavoriteListActivity.class);
		// No open descriptor may still point at the thumbnail once the list has shown it.
		assertEquals(0, openFiles(thumb));
	}

	/** How many of this process's open files are the file. */
	private static int openFiles(File file) throws IOException {
		int count = 0;
		// This reads the process's descriptor links under /proc/self/fd. Where that directory does
		// not exist, listFiles gives null and the loop throws NullPointerException.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			if (file.getCanonicalPath().equals(fd.getCanonicalPath())) {
				count++;
			}
		}
		return count;
	}
}
