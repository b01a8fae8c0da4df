/*
 * Drives the app from the launcher through the splash, the first-run guide, the tab host, exit and
 * the network prompts under Robolectric. AppDriver launches with a given network type and follows
 * the activities that are started. Settings are reset before each test, so every test begins as a
 * fresh install unless it stores a version first. The helpers read the UI state: shownTab checks
 * that the tab container holds only the current local activity's window, and marks encodes the
 * guide dots. asking returns the latest dialog after checking its message, and click presses a
 * dialog button while a temporary SecurityManager catches System.exit.
 */
package com.zenvilor.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.zenvilor.activity.HomePageListActivity;
import com.zenvilor.activity.InformationActivity;
import com.zenvilor.activity.MoreActivity;
import com.zenvilor.activity.RentOutActivity;
import com.zenvilor.activity.SaleActivity;
import com.zenvilor.activity.TabIndexActivity;
import com.zenvilor.activity.ZFirstSetupGuide;
import com.zenvilor.harness.AppDriver;
import com.zenvilor.main.R;
import com.zenvilor.util.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;

/**
 * The start: splash, first-run guide, tab host, exit, and the network questions, from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private static final int WIFI = ConnectivityManager.TYPE_WIFI;
	private static final int MOBILE = ConnectivityManager.TYPE_MOBILE;
	private Context context;

	@Before
	public void resetSettings() {
		// Clearing settings removes the stored old_version, which is what makes the guide appear
		// on launch.
		AppDriver.resetSettings();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void freshInstallShowsGuideOnceThenTabs() {
		Activity splash = AppDriver.launch();
		// follow returns the activity started from the given one within the time, or null if none
		// was started yet.
		ZFirstSetupGuide guide = (ZFirstSetupGuide) AppDriver.follow(splash, 500);
		// 引导页盖住启动页，启动页 onPause 记下版本
		instrumentation(splash).callActivityOnPause(splash);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
		ViewGroup dots = (ViewGroup) guide.findViewById(R.id.viewGroup);
		// There are five dots, and the first page marks the first one.
		assertEquals("10000", marks(dots));
		// The enter control is hidden until the last page.
		assertNull(enter(pager));
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		AppDriver.settle(100);
		assertEquals("00001", marks(dots));
		enter(pager).performClick();
		TabIndexActivity tabs = (TabIndexActivity) AppDriver.follow(guide, 500);
		assertTrue(guide.isFinishing());
		Activity home = shownTab(tabs);
		assertTrue(home instanceof HomePageListActivity);
		assertTrue(home.findViewById(R.id.ListView).isShown());
		// 进入时完成了启动页跳过的初始化：城市已读出
		assertEquals("南宁", ((Button) home.findViewById(R.id.Button_leftbutton)).getText().toString());

		// On the second launch the stored version skips the guide, and the splash starts nothing
		// before 1200 ms but opens the tabs by 2000 ms.
		Activity again = AppDriver.launch();
		assertNull(AppDriver.follow(again, 1200));
		assertTrue(AppDriver.follow(again, 2000) instanceof TabIndexActivity);
		assertTrue(again.isFinishing());
	}

	@Test
	public void upgradeShowsGuideAgainAndKeepsImageSetting() {
		// An older stored version than the app's brings the guide back.
		AppInfo.setSettingToSharedPreferences(context, "old_version", "0.0");
		AppInfo.setSettingToSharedPreferences(context, "download_image_without_wifi", false);
		Activity guide = AppDriver.follow(AppDriver.launch(MOBILE), 500);
		assertTrue(guide instanceof ZFirstSetupGuide);
		// 引导页上 BACK 与"进入"相同；关掉的图片设置不再询问，首页直接显示
		guide.onBackPressed();
		TabIndexActivity tabs = (TabIndexActivity) AppDriver.follow(guide, 500);
		assertTrue(shownTab(tabs) instanceof HomePageListActivity);
		// The saved false image setting sets both flags false, and no download question is shown.
		assertFalse(AppInfo.isDownLoadImageWithoutWifi);
		assertFalse(AppInfo.isDownLoadImage);
	}

	@Test
	public void eachTabShowsItsScreenAndKeepsIt() {
		TabIndexActivity tabs = AppDriver.toTabHost(WIFI);
		int[] radios = { R.id.tab_first_radio_id, R.id.tab_retent_radio_id, R.id.tab_sell_radio_id,
				R.id.tab_infor_radio_id, R.id.tab_more_radio_id };
		Class<?>[] screens = { HomePageListActivity.class, RentOutActivity.class, SaleActivity.class,
				InformationActivity.class, MoreActivity.class };
		Activity[] first = new Activity[radios.length];
		// The second round asserts the same instances as the first, so each tab's activity is
		// created once and then reused.
		for (int round = 0; round < 2; round++) {
			for (int i = 0; i < radios.length; i++) {
				tabs.findViewById(radios[i]).performClick();
				Activity shown = shownTab(tabs);
				assertSame(screens[i], shown.getClass());
				assertTrue(((RadioButton) tabs.findViewById(radios[i])).isChecked());
				if (round == 0) {
					first[i] = shown;
				}
				assertSame(first[i], shown);
			}
		}
	}

	@Test
	public void backOnTabsAsksAndExits() {
		TabIndexActivity tabs = AppDriver.toTabHost(WIFI);
		Activity home = shownTab(tabs);
		// BACK shows the exit question. Cancel calls no exit, and OK exits with status 0,
		// finishing both the tab host and the tab inside it.
		back(tabs);
		assertNull(click(asking(R.string.commom_exit_app), DialogInterface.BUTTON_NEGATIVE));
		assertFalse(tabs.isFinishing());
		back(tabs);
		assertEquals(Integer.valueOf(0), click(asking(R.string.commom_exit_app), DialogInterface.BUTTON_POSITIVE));
		assertTrue(tabs.isFinishing());
		assertTrue(home.isFinishing());
	}

	@Test
	public void menuAsksAndExits() {
		// 首次启动的启动页留在引导页下面，菜单仍可用
		Activity splash = AppDriver.launch();
		// The settings menu item shows the same exit question as BACK.
		menuSettings(splash);
		assertNull(click(asking(R.string.commom_exit_app), DialogInterface.BUTTON_NEGATIVE));
		assertFalse(splash.isFinishing());
		menuSettings(splash);
		assertEquals(Integer.valueOf(0), click(asking(R.string.commom_exit_app), DialogInterface.BUTTON_POSITIVE));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void noNetworkAsksForSettingsAndBlocks() {
		// -1 launches with no network type.
		Activity splash = AppDriver.launch(-1);
		AlertDialog ask = asking(R.string.network_off);
		assertEquals(context.getString(R.string.network_setting), shadowOf(ask).getTitle().toString());
		// The splash also shows the network error text behind the dialog.
		assertTrue(AppDriver.texts(splash.getWindow().getDecorView())
				.contains(context.getString(R.string.commom_network_error)));
		// 确定去无线设置；回来仍没有网络再问一次；取消关闭页面
		click(ask, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
		assertFalse(ask.isShowing());
		// Pausing and resuming stands for coming back from settings. With still no network, the
		// same dialog shows again.
		instrumentation(splash).callActivityOnPause(splash);
		instrumentation(splash).callActivityOnResume(splash);
		assertTrue(ask.isShowing());
		click(ask, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(splash.isFinishing());
		// Cancel starts nothing and finishes the splash.
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void networkTurnedOnInSettingsStartsThePage() {
		// Storing the current version skips the guide, so the splash goes straight to the tabs.
		AppInfo.setSettingToSharedPreferences(context, "old_version", AppInfo.getAppVersion(context));
		Activity splash = AppDriver.launch(-1);
		click(asking(R.string.network_off), DialogInterface.BUTTON_POSITIVE);
		// The settings intent is taken off the queue.
		shadowOf(splash).getNextStartedActivity();
		// 在无线设置里打开网络后回来：页面照常建立，进入标签页
		AppDriver.setNetwork(WIFI);
		instrumentation(splash).callActivityOnPause(splash);
		instrumentation(splash).callActivityOnResume(splash);
		assertTrue(AppDriver.follow(splash, 3000) instanceof TabIndexActivity);
	}

	@Test
	public void mobileStartAsksToTurnImagesOff() {
		// 取消：设置不变，进入首页，下次还问
		TabIndexActivity tabs = AppDriver.toTabHost(MOBILE);
		// On mobile data the tab container stays empty until the download question is answered.
		assertNull(shownTab(tabs));
		click(asking(R.string.commom_download_warning), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(shownTab(tabs) instanceof HomePageListActivity);
		// Cancel leaves the default of true.
		assertTrue(AppInfo.isDownLoadImageWithoutWifi);
		// 确定：关闭移动网络下的图片下载并保存
		tabs = AppDriver.toTabHost(MOBILE);
		click(asking(R.string.commom_download_warning), DialogInterface.BUTTON_POSITIVE);
		assertTrue(shownTab(tabs) instanceof HomePageListActivity);
		assertFalse(AppInfo.isDownLoadImageWithoutWifi);
		assertFalse(AppInfo.isDownLoadImage);
		// The default given here is true, so reading false proves the choice was written to
		// system_setting.
		assertFalse(context.getSharedPreferences("system_setting", Context.MODE_PRIVATE)
				.getBoolean("download_image_without_wifi", true));
	}

	/** The tab activity shown in the container, or null when it is empty. */
	private static Activity shownTab(TabIndexActivity tabs) {
		ViewGroup container = (ViewGroup) tabs.findViewById(R.id.tab_icomiLiner_id);
		if (container.getChildCount() == 0) {
			return null;
		}
		// The cast is needed because the local activity manager belongs to ActivityGroup.
		Activity current = ((ActivityGroup) tabs).getLocalActivityManager().getCurrentActivity();
		assertEquals(1, container.getChildCount());
		// The shown window must be the current activity's decor view, so a stale view from another
		// tab fails.
		assertSame(current.getWindow().getDecorView(), container.getChildAt(0));
		return current;
	}

	/** The dots under the guide, 1 for the marked one. */
	private static String marks(ViewGroup dots) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < dots.getChildCount(); i++) {
			// The dot is identified by the resource its drawable was created from, and any other
			// image gives '?' so unexpected states show up.
			int image = shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
			out.append(image == R.drawable.indicator_red ? '1' : image == R.drawable.indicator_gray ? '0' : '?');
		}
		return out.toString();
	}

	/** The enter control of the guide pages in the pager, or null when none shows it. */
	private static View enter(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Only the pages the pager has attached are searched, and the first one with a visible
			// control wins.
			View enter = pager.getChildAt(i).findViewById(R.id.img_dt1);
			if (enter.getVisibility() == View.VISIBLE) {
				return enter;
			}
		}
		return null;
	}

	/** The instrumentation that drives the activity's lifecycle. */
	private static Instrumentation instrumentation(Activity activity) {
		// This is read from Activity's private field, so tests can call pause and resume directly.
		return ReflectionHelpers.getField(activity, "mInstrumentation");
	}

	private static void back(Activity activity) {
		// A full press, down then up, as a real key sends it.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Chooses menu_settings from the menu the activity makes, as the window does. */
	private static void menuSettings(Activity activity) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// The options-panel feature id routes the choice as the window would.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_settings));
	}

	/** The question shown last, which must be showing and say the message. */
	private AlertDialog asking(int message) {
		// The latest dialog must be both showing and carrying the expected message, or the test
		// fails here.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertEquals(context.getString(message), shadowOf(ask).getMessage().toString());
		return ask;
	}

	/**
	 * Clicks a dialog button with System.exit stopped (the app's exit swallows the exception):
	 * returns the status it was called with, or null.
	 */
	private static Integer click(AlertDialog dialog, int which) {
		// An array, so the anonymous manager can record the status.
		final Integer[] status = new Integer[1];
		System.setSecurityManager(new SecurityManager() {
			// Every other permission is allowed, including removing this manager in finally.
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				// Throwing keeps the JVM alive; the app swallows the exception.
				throw new SecurityException("exit " + code);
			}
		});
		try {
			dialog.getButton(which).performClick();
			// Idling the main looper runs the work the click posted, including any exit.
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			// Always removed, so no later code runs under this manager.
			System.setSecurityManager(null);
		}
		// null when the button never called System.exit.
		return status[0];
	}
}
