/*
 * Gives list screens a ListView with a tap-for-more footer. Each time content is set,
 * onContentChanged looks up the list with id ListView and adds a footer that starts hidden. The
 * three show and hide methods then switch the footer's two rows between "more", "loading" and
 * nothing. The footer's onClick calls onMore, which only switches to loading; a subclass overrides
 * it to fetch the next page.
 */
package com.zenvilor.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.zenvilor.main.R;

/**
 * 列表页基类：内容布局里id为ListView的列表，加上一个底部栏（点击查看更多 / 正在加载 / 隐藏）
 */
public abstract class BaseListActivity extends BaseActivity {
	private ListView mListView; // 内容布局中的列表
	private View mFootView; // 列表底部栏

	/**
	 * 每次setContentView之后找列表，并在子类setAdapter之前加上底部栏（开始时隐藏）；
	 * 没有网络时的c_block_list_layout里没有列表，这时底部栏的方法什么也不做
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		mListView = (ListView) findViewById(R.id.ListView);
		// Cleared on every content change, so when the new layout has no list the footer methods
		// do nothing instead of touching a footer from the old layout.
		mFootView = null;
		if (mListView != null) {
			// Inflated with this activity, not getContext(): a tab page's getContext() is the tab
			// host, where android:onClick="onMore" would not be found.
			mFootView = LayoutInflater.from(this).inflate(R.layout.i_baselist_footview, mListView, false);
			// 底部栏不可选中，点击不会进入onItemClick
			mListView.addFooterView(mFootView, null, false);
			hideFootView();
		}
	}

	public ListView getListView() {
		return mListView;
	}

	/**
	 * 显示"点击查看更多"
	 */
	protected void showMoreFootView() {
		setFootViewState(View.VISIBLE, View.GONE);
	}

	/**
	 * 显示"正在加载"，此时底部栏不能点击
	 */
	protected void showLoadingFootView() {
		setFootViewState(View.GONE, View.VISIBLE);
	}

	/**
	 * 隐藏底部栏，列表停在最后一行
	 */
	protected void hideFootView() {
		setFootViewState(View.GONE, View.GONE);
	}

	private void setFootViewState(int more, int loading) {
		if (mFootView == null) {
			return;
		}
		mFootView.findViewById(R.id.LinearLayout_More).setVisibility(more);
		mFootView.findViewById(R.id.LinearLayout_Loading).setVisibility(loading);
	}

	/**
	 * 点击"更多"（底部栏的android:onClick）：切换为正在加载，子类接着加载下一页
	 */
	public void onMore(View view) {
		showLoadingFootView();
	}
}
