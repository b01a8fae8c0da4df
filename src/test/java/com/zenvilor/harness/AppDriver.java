/*
 * Runs the app under Robolectric as a device would, through static helpers that keep no state of
 * their own. They act on Robolectric's application, main looper and connectivity shadows. launch
 * starts the house service setup, sets the network shadows and builds the launcher activity that
 * the package manager resolves for this package. follow, settle and until then pump the main
 * looper in real time, so the app's worker threads can post their results. Each activity the
 * running one asks for is built with start. saveScreen, viewWithText and texts read the shown view
 * tree for assertions.
 */
package com.zenvilor.harness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvilor.HouseServiceSetup;
import com.zenvilor.activity.TabIndexActivity;
import com.zenvilor.util.AppInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app in the host as a device would: the launcher that the manifest names, then each
 * activity that the running one starts. The house service stand-in answers the app's hosts.
 */
public class AppDriver {

	/** Starts the stand-in service and the manifest's launcher activity, on a wifi network. */
	public static Activity launch() {
		return launch(ConnectivityManager.TYPE_WIFI);
	}

	/** The same on the given network (as setNetwork takes it), set before the launcher starts. */
	public static Activity launch(int network) {
		// The service setup comes first and the network second, so both are in place before the
		// launcher activity is built and can make its first requests.
		HouseServiceSetup.start();
		setNetwork(network);
		// The intent is limited to the app's own package. queryIntentActivities then finds the
		// launcher that the manifest declares, and the first match is taken. With no launcher
		// found, get(0) throws IndexOutOfBoundsException.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0);
		// start reads the component's class name, so the resolved activity is made explicit here.
		main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
		return start(main);
	}

	/** A later start (the installed version already stored) on the network, followed to the tab host. */
	public static TabIndexActivity toTabHost(int network) {
		Context context = RuntimeEnvironment.getApplication();
		// Storing the current version under "old_version" makes this run a later start rather than
		// a first one. The launcher is then followed for up to 3000 ms. If nothing starts in time
		// the cast passes null through, and any other activity throws ClassCastException.
		AppInfo.setSettingToSharedPreferences(context, "old_version", AppInfo.getAppVersion(context));
		return (TabIndexActivity) follow(launch(network), 3000);
	}

	/** The app's static settings outlive a test in one JVM: back to those of a fresh start. */
	public static void resetSettings() {
		// The app writes these statics during a run. Resetting them here to 0 and both image flags
		// true keeps one test's network or image choice out of the next.
		AppInfo.netWorkdType = 0;
		AppInfo.isDownLoadImageWithoutWifi = true;
		AppInfo.isDownLoadImage = true;
	}

	/**
	 * Puts the device on wifi (TYPE_WIFI), a mobile network (TYPE_MOBILE) or none (-1): the
	 * network state the app reads through ConnectivityManager.
	 */
	public static void setNetwork(int type) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both typed entries are always replaced, and only the one matching type is CONNECTED. The
		// active network is that entry, or null for any other type. For example, -1 leaves both
		// entries DISCONNECTED and no active network.
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_MOBILE, 0, true,
				type == ConnectivityManager.TYPE_MOBILE ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true,
				type == ConnectivityManager.TYPE_WIFI ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(manager).setActiveNetworkInfo(type == ConnectivityManager.TYPE_MOBILE ? mobile
				: type == ConnectivityManager.TYPE_WIFI ? wifi : null);
	}

	/** Builds and shows the activity an intent names. */
	public static Activity start(Intent intent) {
		try {
			// The intent must name a component, or getComponent() gives null and this throws
			// NullPointerException. asSubclass throws ClassCastException for a class that is not
			// an Activity. setup() takes the activity through create, start, post-create, resume
			// and visible, so the returned activity is shown.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			// Wrapping the checked exception spares callers a throws clause.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Lets the main looper run, and the app's worker threads with it, until the activity starts
	 * another one or the time is up; returns the started activity, or null.
	 */
	public static Activity follow(Activity from, long millis) {
		// At least one round runs even for 0 ms, and a round takes at least the 50 ms of settle.
		// getNextStartedActivity consumes the recorded intent, so only the first start found is
		// followed and a later call will not see it again.
		long end = System.currentTimeMillis() + millis;
		do {
			settle(50);
			Intent next = shadowOf(from).getNextStartedActivity();
			if (next != null) {
				return start(next);
			}
		} while (System.currentTimeMillis() < end);
		return null;
	}

	/** Runs the main looper for the given real time, so worker threads can post their results. */
	public static void settle(long millis) {
		// Real sleeps are used, not an advance of Robolectric's clock, because results come from
		// real threads; idle only runs what is already posted. The final idle catches work posted
		// during the last sleep. A call with 0 ms still idles twice and sleeps once.
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// The interrupt flag is restored and the loop carries on. While the flag stays
				// set, each later sleep throws at once, so the loop spins until the time is up.
				Thread.currentThread().interrupt();
			}
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper (at least once) until the condition holds or the time is up; returns
	 * whether it holds.
	 */
	public static boolean until(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			settle(50);
		} while (!condition.getAsBoolean() && System.currentTimeMillis() < end);
		return condition.getAsBoolean();
	}

	/** Draws the activity's window into a PNG file. */
	public static void saveScreen(Activity activity, File file) throws IOException {
		View root = activity.getWindow().getDecorView();
		// The decor view is measured and laid out at exactly 480 by 800 pixels so it matches the
		// bitmap it is drawn into, whatever size the host gave the window.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// mkdirs ignores failure. A file with no parent directory makes getParentFile() null and
		// throws NullPointerException.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The first view below a view that shows the text, or null. */
	public static View viewWithText(View view, String text) {
		// The search is depth-first: the view itself, then its children in index order. It matches
		// the whole text exactly. Unlike texts, it also looks inside hidden views.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		// The instanceof test in the loop condition lets a plain view skip the loop.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The texts of the shown views below a view, one a line. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collectTexts(view, out);
		return out.toString();
	}

	/**
	 * A view that is not VISIBLE (GONE or INVISIBLE) is skipped together with its whole subtree.
	 * An empty text adds no line. A TextView "A" holding a child "B" gives "A\nB\n".
	 */
	private static void collectTexts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), out);
			}
		}
	}
}
