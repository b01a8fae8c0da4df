/*
 * Shows the first-run guide: a ViewPager over one pre-inflated page per PAGES image, with a row of
 * dots below. onCreate builds the pages and the dots, colours dot 0, then sets the adapter and
 * registers itself so onPageSelected recolours the dots on each swipe. The last page's button and
 * BACK both call enter. enter loads the settings the launch screen skipped, opens TabIndexActivity
 * and finishes, so the guide does not stay on the back stack.
 */
package com.zenvilor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvilor.application.ZPGYApplication;
import com.zenvilor.main.R;
import com.zenvilor.util.AppInfo;

import java.util.ArrayList;

/**
 * 首次安装的引导页：左右滑动的几张图片，下面的圆点标出当前页；最后一页点"进入"（或按BACK）完成初始化并进入主页
 */
public class ZFirstSetupGuide extends Activity implements ViewPager.OnPageChangeListener {
	/**
	 * Array order is page order, and its length sets both the number of pages and the number of
	 * dots.
	 */
	private static final int[] PAGES = { R.drawable.p_1, R.drawable.p_2, R.drawable.p_3, R.drawable.p_4,
			R.drawable.p_5 }; // 引导图片

	private ImageView[] dots; // 每页一个圆点

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z_first_setup_guide);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);

		ArrayList<View> pages = new ArrayList<View>();
		for (int i = 0; i < PAGES.length; i++) {
			// Inflated against the pager for its layout params but not attached; the adapter adds
			// and removes these same views as the pager asks for them.
			View page = getLayoutInflater().inflate(R.layout.z_first_setup_item, pager, false);
			((ImageView) page.findViewById(R.id.img_dt)).setImageResource(PAGES[i]);
			pages.add(page);
		}
		// 最后一页显示"进入"按钮
		View enterButton = pages.get(pages.size() - 1).findViewById(R.id.img_dt1);
		// Only the last page's button is made visible and given a click handler; the other pages
		// keep what their layout gives them.
		enterButton.setVisibility(View.VISIBLE);
		enterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enter();
			}
		});

		LinearLayout group = (LinearLayout) findViewById(R.id.viewGroup);
		dots = new ImageView[PAGES.length];
		// 5 dp on each side; at density 2.0 that is 5 * 2.0 + 0.5 = 10.5, cut to 10 px.
		int margin = AppInfo.dip2px(this, 5);
		for (int i = 0; i < PAGES.length; i++) {
			dots[i] = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(margin, 0, margin, 0);
			group.addView(dots[i], params);
		}
		// Called by hand because the listener is set afterwards and is not called for the starting
		// page; without it every dot would show no image until the first swipe.
		onPageSelected(0);

		pager.setAdapter(new GuidePagerAdapter(pages));
		pager.setOnPageChangeListener(this);
	}

	/**
	 * 完成首次启动时启动页跳过的初始化，进入主页
	 */
	private void enter() {
		AppInfo.initSetting(this);
		((ZPGYApplication) getApplication()).initSetting(this);
		startActivity(new Intent(this, TabIndexActivity.class));
		// Finishing here means BACK from the main page does not return to the guide.
		finish();
	}

	/**
	 * BACK和"进入"一样，否则会回到计时没有启动的启动页
	 */
	@Override
	public void onBackPressed() {
		enter();
	}

	@Override
	public void onPageSelected(int position) {
		// 当前页红点，其它灰点
		for (int i = 0; i < dots.length; i++) {
			dots[i].setImageResource(i == position ? R.drawable.indicator_red : R.drawable.indicator_gray);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * 引导页的适配器，页面事先建好
	 */
	private static class GuidePagerAdapter extends PagerAdapter {
		private ArrayList<View> pages;

		public GuidePagerAdapter(ArrayList<View> pages) {
			this.pages = pages;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the pre-built view for this position; destroyItem removes it again, so a page
			// is in the container only once at a time.
			container.addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
