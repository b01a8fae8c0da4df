/*
 * Robolectric tests of the app's update download, run against the HouseService server. Setup
 * raises HouseService.version above the installed version so the app offers an update. Each test
 * then accepts or refuses that offer, hands the started UpdateVersionService to a
 * ServiceController, and samples the download notification through shown() and watch(). From those
 * samples it checks the progress text, the install intent, the failure path, the cancel screen and
 * the network receiver. Tests share three things: the static HouseService.version (restored after
 * each test), the installed package's signatures, and the package file at apk(), which
 * packageReadsAs() makes read as a chosen package.
 */
package com.zenvilor.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.zenvilor.HouseServiceSetup;
import com.zenvilor.activity.CancleUpdate;
import com.zenvilor.activity.MoreActivity;
import com.zenvilor.activity.TabIndexActivity;
import com.zenvilor.harness.AppDriver;
import com.zenvilor.imageLoader.CustomImageLoader;
import com.zenvilor.main.R;
import com.zenvilor.service.UpdateVersionService;
import com.zenvilor.util.AppInfo;
import com.zenvilor.util.Constants;
import com.zenvilor.util.WebImage;

import houseservice.HouseService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The update download: the offer at start and from More, the progress notification, the
 * package check, the cancel, and the network-change receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateDownloadTest {
	private static final String SIGNED = "c0ffee";
	private static final String IMAGE = "http://img.example/avatar/5001.png";
	private Application context;
	private String version;

	@Before
	public void newerVersion() {
		// HouseService.version is static and outlives a test, so the loaded value is kept here and
		// put back in restoreVersion(); "9.9" is then compared against the installed version.
		AppDriver.resetSettings();
		context = RuntimeEnvironment.getApplication();
		version = HouseService.version;
		HouseService.version = "9.9";
		// 已安装的本应用的签名
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
				.signatures = new Signature[] { new Signature(SIGNED) };
	}

	@After
	public void restoreVersion() {
		HouseService.version = version;
	}

	@Test
	public void startOfferDownloadsWithProgressAndInstalls() {
		packageReadsAs(context.getPackageName(), SIGNED);
		ServiceController<UpdateVersionService> service = offerAccepted();
		List<String> shown = watch(service, null);
		// 标题、百分比和进度条随包的到达更新；装好后通知消失并打开安装
		String title = context.getString(R.string.update_notification_title);
		// size is the length of the finished file. Each progress step is read back as
		// "[bytes/max]" and its whole text is rebuilt: for bytes 375 of 1000 the step must read
		// title + "37% [375/1000]", with the percent truncated by integer division.
		int size = (int) apk().length();
		int steps = 0;
		for (String step : shown) {
			if (step.startsWith(title)) {
				int bytes = Integer.parseInt(step.replaceAll(".*\\[(\\d+)/.*", "$1"));
				// A step never shows the full size, because once every byte has arrived the
				// notification is removed rather than updated.
				assertTrue(step, bytes < size);
				assertEquals(title + bytes * 100 / size + "% [" + bytes + "/" + size + "]", step);
				steps++;
			}
		}
		// The server sends the package in eight pieces 200 ms apart, and watch() samples every 20
		// ms, so several distinct progress states must be seen.
		assertTrue(shown.toString(), steps >= 3);
		// "null" is what watch() records, through String.valueOf, when shown() finds no
		// notification.
		assertEquals("null", shown.get(shown.size() - 1));
		assertInstalling();
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void packageIsCheckedBeforeInstall() throws Exception {
		HouseServiceSetup.start();
		// 存储上已有同样大小且签名相同的包：不再下载，直接安装
		byte[] sameSize = new byte[new URL(context.getString(R.string.update_app_url)).openConnection().getContentLength()];
		apk().getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(apk());
		out.write(sameSize);
		out.close();
		packageReadsAs(context.getPackageName(), SIGNED);
		List<String> shown = watch(offerAccepted(), null);
		// No "%" in any sample means no progress step was shown, so nothing was downloaded before
		// the install.
		assertFalse(shown.toString(), shown.toString().contains("%"));
		assertInstalling();
		// 签名不同：重新下载，下载的包仍不符则删除并提示失败；包名不同也一样
		packageReadsAs(context.getPackageName(), "badd");
		shown = watch(startService(new Intent(context, UpdateVersionService.class)), null);
		assertTrue(shown.toString(), shown.toString().contains("%"));
		assertFailed(shown);
		packageReadsAs("com.other.app", SIGNED);
		assertFailed(watch(startService(new Intent(context, UpdateVersionService.class)), null));
	}

	@Test
	public void moreOffersOnlyANewerVersionNotYetDownloading() {
		// With the installed version in place, no offer may appear at start; the settle gives the
		// worker thread time to answer before that is asserted.
		HouseService.version = version;
		TabIndexActivity tabs = AppDriver.toTabHost(ConnectivityManager.TYPE_WIFI);
		AppDriver.settle(1000);
		assertNull(offering());
		tabs.findViewById(R.id.tab_more_radio_id).performClick();
		// More runs inside the tab host's local activity manager, so it is reached through that
		// manager rather than as a started activity.
		MoreActivity more = (MoreActivity) ((ActivityGroup) tabs).getLocalActivityManager().getCurrentActivity();
		checkNew(more);
		assertToast("您当前使用的已经是最新版本");
		HouseService.version = "9.9";
		checkNew(more);
		click(offer(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(UpdateVersionService.class.getName(),
				shadowOf(context).getNextStartedService().getComponent().getClassName());
		// 正在下载时只提示，不再提供下载
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(context, UpdateVersionService.class);
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(
				Collections.singletonList(running));
		checkNew(more);
		assertToast("更新程序正在下载，请稍后");
		assertNull(shadowOf(context).getNextStartedService());
	}

	@Test
	public void versionsCompareAsNumbers() {
		PackageInfo installed = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
		// 已装 1.9，服务上 1.10：较新，启动时提供更新
		installed.versionName = "1.9";
		HouseService.version = "1.10";
		TabIndexActivity tabs = AppDriver.toTabHost(ConnectivityManager.TYPE_WIFI);
		// The offer is refused so the tab host stays, ready for the reverse comparison.
		click(offer(), DialogInterface.BUTTON_NEGATIVE);
		// 已装 1.10，服务上 1.9：较旧，"更多"里也不提供
		installed.versionName = "1.10";
		HouseService.version = "1.9";
		tabs.findViewById(R.id.tab_more_radio_id).performClick();
		checkNew(((ActivityGroup) tabs).getLocalActivityManager().getCurrentActivity());
		assertToast("您当前使用的已经是最新版本");
	}

	@Test
	public void notificationOpensCancelWhichStopsOnlyOnYes() {
		AppDriver.toTabHost(ConnectivityManager.TYPE_WIFI);
		click(offer(), DialogInterface.BUTTON_POSITIVE);
		// The service is only created, not started, so the notification can be checked before any
		// download begins.
		ServiceController<UpdateVersionService> service = Robolectric.buildService(UpdateVersionService.class,
				shadowOf(context).getNextStartedService()).create();
		// 服务一建立通知就在：点它问是否取消下载；取消则照常下载
		click(askCancel(), DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(context).getNextStoppedService());
		assertNotNull(shown());
		// The download is started and watched until a percent shows, so the cancel that follows
		// lands mid-download.
		service.startCommand(0, 1);
		watch(service, "%");
		// 确定：停止服务（宿主随即结束它，如设备所为）并去掉通知，之后不再出现
		AlertDialog ask = askCancel();
		// The main looper is idled before the click so the dialog is fully shown, and again after
		// it so the stop request is carried out.
		shadowOf(Looper.getMainLooper()).idle();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent stopped = shadowOf(context).getNextStoppedService();
		assertEquals(UpdateVersionService.class.getName(), stopped.getComponent().getClassName());
		// Robolectric does not destroy a stopped service by itself, so the test ends it as the
		// host would.
		service.destroy();
		assertNull(shown());
		// 2.5 s is longer than the roughly 1.6 s the server takes to send the package. A late
		// progress update or install would therefore show up here.
		AppDriver.settle(2500);
		assertNull(shown());
		assertNull(shadowOf(context).getNextStartedActivity());
	}

	@Test
	public void networkChangeSetsTypeAndImagePolicy() throws Exception {
		HouseService.version = version;
		AppDriver.toTabHost(ConnectivityManager.TYPE_WIFI);
		// Both image caches are emptied so the loads below must go to the image host and follow
		// the current network policy.
		AppInfo.setImageSetting(context, false);
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiscCache();
		assertTrue(AppInfo.isDownLoadImage);
		network(ConnectivityManager.TYPE_MOBILE);
		// Only the value the receiver writes is checked; the broadcast sent in network() is what
		// makes it change.
		assertEquals(2002, AppInfo.netWorkdType);
		assertNull(WebImage.getBitMapByURL(IMAGE));
		assertFalse(loads(IMAGE));
		network(ConnectivityManager.TYPE_WIFI);
		assertEquals(2001, AppInfo.netWorkdType);
		assertNotNull(WebImage.getBitMapByURL(IMAGE));
		assertTrue(loads(IMAGE));
	}

	/** The offer at start accepted, and the service it starts running. */
	private ServiceController<UpdateVersionService> offerAccepted() {
		AppDriver.toTabHost(ConnectivityManager.TYPE_WIFI);
		click(offer(), DialogInterface.BUTTON_POSITIVE);
		return startService(shadowOf(context).getNextStartedService());
	}

	private void assertInstalling() {
		Intent install = shadowOf(context).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk()), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(apk().exists());
	}

	private void assertFailed(List<String> shown) {
		assertTrue(shown.toString(), shown.get(shown.size() - 1).contains("下载失败，请重试。"));
		assertFalse(apk().exists());
		assertNull(shadowOf(context).getNextStartedActivity());
	}

	/** Taps the download notification and returns the question of the screen it opens. */
	private AlertDialog askCancel() {
		Notification notification = shadowOf((NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(UpdateVersionService.NOTICE_ID);
		Activity cancel = AppDriver.start(shadowOf(notification.contentIntent).getSavedIntent());
		assertTrue(cancel instanceof CancleUpdate);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定取消下载更新么？", shadowOf(ask).getMessage().toString());
		return ask;
	}

	/** Taps More's check-for-update row. */
	private static void checkNew(Activity more) {
		View row = more.findViewById(R.id.Relative_check_new);
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private static void assertToast(final String text) {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Puts the device on the network and sends the broadcast a device sends then. */
	private void network(int type) {
		AppDriver.setNetwork(type);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppDriver.settle(0);
	}

	/** Whether the app's image loader gets the picture. */
	private boolean loads(String url) {
		// The array holds the listener's answer, and null means no answer yet. It is an array
		// because the anonymous listener and the lambda can only capture effectively final
		// variables.
		final Boolean[] loaded = new Boolean[1];
		CustomImageLoader loader = new CustomImageLoader();
		loader.setImageLoadListener(new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String uri, View view, Bitmap image) {
				loaded[0] = true;
			}

			@Override
			public void onLoadingFailed(String uri, View view, FailReason reason) {
				loaded[0] = false;
			}
		});
		ImageView view = new ImageView(context);
		view.setLayoutParams(new ViewGroup.LayoutParams(80, 80));
		loader.loadWebImage(url, view);
		await(() -> loaded[0] != null);
		return loaded[0];
	}

	private static void await(BooleanSupplier done) {
		// until() waits at most 3 s for the condition; a timeout makes the assertion fail instead
		// of hanging.
		assertTrue(AppDriver.until(done, 3000));
	}

	/** The update offer, once it shows (the version is asked for on a worker thread). */
	private AlertDialog offer() {
		await(() -> offering() != null);
		return offering();
	}

	/** The update offer if it is showing, or null. */
	private AlertDialog offering() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Only a showing dialog whose message is the update question counts. This keeps the cancel
		// question and dismissed dialogs from being taken for the offer.
		return dialog != null && dialog.isShowing() && context.getString(R.string.update_app_checkmessage)
				.equals(String.valueOf(shadowOf(dialog).getMessage())) ? dialog : null;
	}

	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// settle(0) runs the work the click posted before the test goes on.
		AppDriver.settle(0);
	}

	/** Makes the package at the download's place read as the given package, signed so. */
	private void packageReadsAs(String packageName, String signature) {
		PackageInfo archive = new PackageInfo();
		archive.packageName = packageName;
		archive.signatures = new Signature[] { new Signature(signature) };
		// Robolectric answers archive info by path, so whatever file is written to apk() later
		// reads as this package and signature.
		shadowOf(context.getPackageManager()).setPackageArchiveInfo(apk().getAbsolutePath(), archive);
	}

	private static File apk() {
		return new File(Constants.getImageCacheDir() + "/esf.apk");
	}

	/** Hands a service the app started to the host, as a device would. */
	private ServiceController<UpdateVersionService> startService(Intent intent) {
		assertEquals(UpdateVersionService.class.getName(), intent.getComponent().getClassName());
		// The service is created, then given one start with flags 0 and start id 1, as a device's
		// first start would.
		return Robolectric.buildService(UpdateVersionService.class, intent).create().startCommand(0, 1);
	}

	/** What the download notification shows: its texts and its bar, or null when none is shown. */
	private String shown() {
		Notification notification = shadowOf((NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(UpdateVersionService.NOTICE_ID);
		if (notification == null) {
			return null;
		}
		View view = notification.contentView.apply(context, new FrameLayout(context));
		ProgressBar bar = (ProgressBar) view.findViewById(R.id.updateBar);
		// The result reads like "texts [progress/max]", or just the texts when the layout has no
		// bar. The progress test parses this form.
		return AppDriver.texts(view).trim() + (bar == null ? "" : " [" + bar.getProgress() + "/" + bar.getMax() + "]");
	}

	/**
	 * Each change of the notification until the service stops itself, the notification shows the
	 * text (when one is given) or 8 s are up.
	 */
	private List<String> watch(ServiceController<UpdateVersionService> service, String until) {
		List<String> seen = new ArrayList<String>();
		// Without the 8 s cap, a service that never stops itself would keep the loop running.
		long end = System.currentTimeMillis() + 8000;
		do {
			AppDriver.settle(20);
			String now = shown();
			// Only changes are recorded, so a run of equal samples counts once; that lets the
			// progress test count distinct steps.
			if (seen.isEmpty() || !String.valueOf(now).equals(seen.get(seen.size() - 1))) {
				seen.add(String.valueOf(now));
			}
		} while (!shadowOf(service.get()).isStoppedBySelf() && System.currentTimeMillis() < end
				&& (until == null || !seen.get(seen.size() - 1).contains(until)));
		return seen;
	}

	@Test
	public void secondStartLeavesTheRunningDownloadAlone() {
		packageReadsAs(context.getPackageName(), SIGNED);
		ServiceController<UpdateVersionService> service = offerAccepted();
		watch(service, "%");
		// 下载途中服务又被启动一次：进度照旧只数这一次下载的字节，下完安装
		service.startCommand(0, 2);
		List<String> shown = watch(service, null);
		for (String step : shown) {
			if (step.contains("%")) {
				assertTrue(shown.toString(), Integer.parseInt(step.replaceAll("\\D*(\\d+)%.*", "$1")) < 100);
			}
		}
		assertInstalling();
	}
}
