/*
 * Walks the app from its launcher to the screen it finally stays on, printing each screen's texts
 * on the way. start() launches the first activity, then asks AppDriver.follow for the activity
 * each screen opens until it returns null. When the setup guide comes up, it is saved as an image,
 * paged to its last page, and its entry view is tapped so the walk goes on. show() prints a title
 * line, then the texts of the window's whole view tree.
 */
package com.zenvilor;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenvilor.activity.ZFirstSetupGuide;
import com.zenvilor.harness.AppDriver;
import com.zenvilor.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: runs the launcher in the host and follows each screen it opens (splash, the guide on a
 * fresh install, the tab host), printing the texts of each and drawing the last to target/screen.png.
 * Not a test (surefire's patterns leave it out): run it with `mvn -q test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Activity screen = AppDriver.launch();
		show(screen.getClass().getSimpleName(), screen);
		Activity next;
		while ((next = AppDriver.follow(screen, 5000)) != null) {
			screen = next;
			show(screen.getClass().getSimpleName(), screen);
			// The guide is the one screen that waits for input, so the loop pushes it forward
			// itself; any other screen is only printed.
			if (screen instanceof ZFirstSetupGuide) {
				AppDriver.saveScreen(screen, new File("target/guide.png"));
				ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
				// The adapter count minus one is the index of the last page; with three pages this
				// is setCurrentItem(2).
				pager.setCurrentItem(pager.getAdapter().getCount() - 1);
				AppDriver.settle(100);
				show("the guide's last page", screen);
				for (int i = 0; i < pager.getChildCount(); i++) {
					// The pager keeps several pages as children, so each is checked and only a
					// visible img_dt1 is clicked; a page without that id would give null here.
					View enter = pager.getChildAt(i).findViewById(R.id.img_dt1);
					if (enter.getVisibility() == View.VISIBLE) {
						enter.performClick();
					}
				}
			}
		}
		// The final screen gets three seconds to load its content before it is printed and drawn.
		AppDriver.settle(3000);
		show(screen.getClass().getSimpleName() + " (after loading)", screen);
		AppDriver.saveScreen(screen, new File("target/screen.png"));
		System.out.println("screen drawn to target/screen.png");
	}

	private static void show(String title, Activity screen) {
		System.out.println("== " + title + " ==");
		System.out.println(AppDriver.texts(screen.getWindow().getDecorView()));
	}
}
