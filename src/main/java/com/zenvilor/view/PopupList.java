/*
 * A PopupWindow built around an inflated layout that holds a title, a list, a progress bar and a
 * linear container, all found by id in the constructor. The constructor also picks the background
 * drawable from the style and side pair and sets the list divider from the style. After that,
 * callers fill the list through setAdapter, show or hide the title and progress bar, and add or
 * remove extra views in the container. A click callback set by the caller is forwarded from the
 * ListView.
 */
package com.zenvilor.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvilor.main.R;
import com.zenvilor.util.AppInfo;

/**
 * @说明：弹出的选择列表窗口
 */
public class PopupList extends PopupWindow {
	/** 主布局 */
	private View contentView;
	/** 线性布局容器 */
	private LinearLayout mLinearLayout;
	/** 标题 */
	private TextView mTextView_title;
	/** 列表 */
	private ListView mListView;
	/** 进度条 */
	private ProgressBar mProgressBar;
	/** 列表中ListView的ItemClick事件回调接口 */
	private PopupListFactory.OnPopupListItemClickListener onPopupListItemClickListener;

	/**
	 * @param contentView
	 *            主布局
	 */
	public PopupList(View contentView, int style, int side) {
		// Both sizes wrap the layout's content, and the final true makes the window focusable from
		// the start.
		super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		setFocusable(true);
		this.contentView = contentView;
		mLinearLayout = (LinearLayout) contentView.findViewById(R.id.LinearLayout);
		mTextView_title = (TextView) contentView.findViewById(R.id.TextView_title);
		mListView = (ListView) contentView.findViewById(R.id.ListView);
		mProgressBar = (ProgressBar) this.contentView.findViewById(R.id.ProgressBar);

		// Style and side select one of six drawables; for example STYLE_WHITE with SIDE_RIGHT
		// gives option_bg_right.
		contentView.setBackgroundResource(getBackgroundDrawableId(style, side));
		// This must run after this.contentView is assigned, because initListDivider reads
		// resources through contentView's context.
		initListDivider(mListView, style);

		// 设置弹出窗体外可以被触摸
		this.setOutsideTouchable(true);

		// 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
		this.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * @description 设置标题
	 */
	public void setTitle(CharSequence text) {
		mTextView_title.setText(text);
	}

	/**
	 * @description 标题是否可见
	 */
	public void setTitleVisibility(boolean visibility) {
		if (visibility) {
			mTextView_title.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so the hidden title takes no space in the layout.
			mTextView_title.setVisibility(View.GONE);
		}
	}

	/**
	 * @description 设置ListView的宽度
	 */
	public void setListWidth(Context context, int width_dp) {
		// The width is given in dp and converted to pixels through AppInfo.dip2px, while the
		// height stays wrap content; for example 150 dp on a density-2 screen gives about 300 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppInfo.dip2px(context, width_dp), LinearLayout.LayoutParams.WRAP_CONTENT);
		mListView.setLayoutParams(params);
	}

	/**
	 * @description 设置ListView的Adapter
	 */
	public void setAdapter(ListAdapter adapter) {
		mListView.setAdapter(adapter);
	}

	/**
	 * @description 显示进度条
	 */
	public void showProgressBar() {
		mProgressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * @description 隐藏进度条
	 */
	public void hideProgressBar() {
		mProgressBar.setVisibility(View.GONE);
	}

	/**
	 * @description 向窗口中添加视图
	 */
	public void addOtherView(View child) {
		// The child is appended after the container's existing children.
		mLinearLayout.addView(child);
	}

	/**
	 * @description 向窗口中添加视图
	 */
	public void addOtherView(View child, ViewGroup.LayoutParams params) {
		mLinearLayout.addView(child, params);
	}

	/**
	 * @description 删除窗口中的视图
	 */
	public void removeOtherView(View child) {
		mLinearLayout.removeView(child);
	}

	/**
	 * @description 设置Item的点击回调事件
	 */
	public void setOnPopupListItemClickListener(PopupListFactory.OnPopupListItemClickListener listener) {
		// A null listener removes the ListView's click handler, but the field keeps the previously
		// stored listener.
		if (listener != null) {
			onPopupListItemClickListener = listener;
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The field is read at click time, so a later call with another non-null
					// listener redirects clicks to it.
					onPopupListItemClickListener.onPopupListItemClick(parent, view, position, id);
				}
			});
		} else {
			mListView.setOnItemClickListener(null);
		}
	}

	/**
	 * @description 根据style和side返回背景资源id
	 * */
	private int getBackgroundDrawableId(int style, int side) {
		// The outer switch tests style and the inner one tests side; any combination outside the
		// factory constants breaks out and reaches the final return.
		switch (style) {
		case PopupListFactory.STYLE_WHITE:
			switch (side) {
			case PopupListFactory.SIDE_LEFT:
				return R.drawable.option_bg_left;
			case PopupListFactory.SIDE_CENTER:
				return R.drawable.option_bg_center;
			case PopupListFactory.SIDE_RIGHT:
				return R.drawable.option_bg_right;
			}
			break;
		case PopupListFactory.STYLE_BLACK_TRANSPARENT:
			switch (side) {
			case PopupListFactory.SIDE_LEFT:
				return R.drawable.city_bg_left;
			case PopupListFactory.SIDE_CENTER:
				return R.drawable.city_bg_center;
			case PopupListFactory.SIDE_RIGHT:
				return R.drawable.city_bg_right;
			}
			break;
		}
		// Reached only when style or side matches none of the PopupListFactory constants.
		return -1;
	}

	/**
	 * @description 根据style修改ListView的分隔线
	 * */
	@SuppressWarnings("deprecation")
	private void initListDivider(ListView listView, int style) {
		switch (style) {
		case PopupListFactory.STYLE_BLACK_TRANSPARENT:
			// The black transparent style gets a 2 px translucent white line, and the white style
			// a 1 px line_top drawable; any other style leaves the ListView's divider as it was.
			listView.setDivider(new ColorDrawable(contentView.getContext().getResources().getColor(R.color.white_translucent)));
			listView.setDividerHeight(2);
			break;
		case PopupListFactory.STYLE_WHITE:
			listView.setDivider(contentView.getContext().getResources().getDrawable(R.drawable.line_top));
			listView.setDividerHeight(1);
			break;
		}
	}
}
