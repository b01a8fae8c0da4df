/*
 * Adds pull-to-refresh to a ListView. The constructor adds a refresh head as row 0 and hides it
 * with a top padding of minus its own height. onTouchEvent acts only when a listener is set: it
 * tracks a drag made with the list at the top, moves the head by a third of the finger distance,
 * and moves the state from DONE to PULL_TO_REFRESH to RELEASE_TO_REFRESH. Releasing in
 * RELEASE_TO_REFRESH goes to REFRESHING and calls onRefresh. setState redraws the head for each
 * state, and the caller ends REFRESHING with refreshComplete.
 */
package com.zenvilor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvilor.main.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新的ListView：第0行是刷新头（不可选中），列表在顶部时下拉超过刷新头的高度再松手，就调用OnRefreshListener.onRefresh，
 * 数据回来后由调用者调用refreshComplete收起刷新头
 */
public class CustomListView extends ListView {

	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * Example: a 150 px drag pulls the head out 50 px.
	 */
	private static final int RATIO = 3; // 手指移动距离与刷新头拉出距离之比

	private static final int DONE = 0; // 刷新头收起
	private static final int PULL_TO_REFRESH = 1; // 下拉中，还没拉够
	private static final int RELEASE_TO_REFRESH = 2; // 拉够了，松手就刷新
	private static final int REFRESHING = 3; // 正在刷新

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	/**
	 * Measured once in the constructor with no size limit; it is also the pull needed to reach
	 * RELEASE_TO_REFRESH.
	 */
	private int headHeight; // 刷新头的高度

	private int state = DONE;
	private boolean isRecorded; // 本次触摸是否已记下起点
	private int startY;
	private OnRefreshListener refreshListener;

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.c_refresh_head, this, false);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// 先量出高度，再用负的上边距把刷新头藏起来
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		// Not selectable, so a tap on it never reaches onItemClick (callers subtract 1 from the position).
		addHeaderView(headView, null, false);
		// DONE sets the negative padding, so the head starts hidden.
		setState(DONE);
	}

	/**
	 * 设置刷新监听；没有监听时不能下拉
	 */
	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 刷新结束（或加载结束），收起刷新头并记下更新时间；没有在刷新时调用也可以
	 */
	public void refreshComplete() {
		// The time uses the device's default locale and time zone.
		lastUpdatedTextView.setText(getContext().getString(R.string.commom_front_update)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		setState(DONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshListener != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// If the list is not at the top, no start point is taken here; the first move
				// after row 0 comes into view takes it instead.
				if (getFirstVisiblePosition() == 0) {
					isRecorded = true;
					startY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int y = (int) event.getY();
				// A child may have taken the ACTION_DOWN, so the start point can also be taken here.
				if (!isRecorded && getFirstVisiblePosition() == 0) {
					isRecorded = true;
					startY = y;
				}
				// While REFRESHING, a drag neither moves the head nor changes the state.
				if (isRecorded && state != REFRESHING) {
					// Example with headHeight 60: a 150 px drag gives pull 50, PULL_TO_REFRESH and
					// padding -10; a 210 px drag gives 70, RELEASE_TO_REFRESH and padding 10.
					int pull = (y - startY) / RATIO;
					if (pull > 0 && getFirstVisiblePosition() == 0) {
						setState(pull >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
						headView.setPadding(0, pull - headHeight, 0, 0);
					} else if (state != DONE) {
						// Dragging back above the start point, or the top row leaving view, hides
						// the head again.
						setState(DONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (state == RELEASE_TO_REFRESH) {
					setState(REFRESHING);
					// Called during the touch event; the head stays in REFRESHING until
					// refreshComplete.
					refreshListener.onRefresh();
				} else if (state == PULL_TO_REFRESH) {
					// A release before the pull was long enough hides the head with no refresh.
					setState(DONE);
				}
				// Cleared on every release so the next touch records a new start point.
				isRecorded = false;
				break;
			}
		}
		// The event always reaches ListView, so scrolling and item clicks work as usual during a
		// pull.
		return super.onTouchEvent(event);
	}

	/**
	 * 按状态改变刷新头的箭头、进度条、提示文字和位置（下拉中的位置由onTouchEvent设置）
	 */
	private void setState(int state) {
		this.state = state;
		switch (state) {
		case DONE:
			// DONE also restores the arrow and hides the progress bar, since REFRESHING swaps
			// them.
			headView.setPadding(0, -headHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setImageResource(R.drawable.refresh_icon_normal);
			tipsTextView.setText(R.string.commom_drop_down_refresh);
			break;
		case PULL_TO_REFRESH:
			arrowImageView.setImageResource(R.drawable.refresh_icon_normal);
			tipsTextView.setText(R.string.commom_drop_down_refresh);
			break;
		case RELEASE_TO_REFRESH:
			arrowImageView.setImageResource(R.drawable.refresh_icon_chose);
			tipsTextView.setText("松开刷新");
			break;
		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText(R.string.commom_loading);
			break;
		}
	}
}
