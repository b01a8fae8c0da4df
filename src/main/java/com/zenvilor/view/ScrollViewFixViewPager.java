package com.zenvilor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class ScrollViewFixViewPager  extends ScrollView {
	/** 手势识别处理类 */
	private GestureDetector mGestureDetector = new GestureDetector(new YScrollDetector());

	/**
	 * 先调用ScrollView自身的super.onInterceptTouchEvent，再调用mGestureDetector.onTouchEvent，
	 * 只有两者都为true（即竖向滚动）时才拦截事件，横向滑动交给子视图（如ViewPager）处理
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			canScroll = true;
		}
		// super runs first so ScrollView keeps its own drag state, even when the detector refuses
		// the event; the detector is fed every event too, the down included, so its distances
		// start from this touch.
		return super.onInterceptTouchEvent(ev) & mGestureDetector.onTouchEvent(ev);
	}

	View.OnTouchListener mGestureListener;

	/** 本次触摸是否仍允许ScrollView竖向滚动，手指按下时重置 */
	private boolean canScroll = true;

	public ScrollViewFixViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The detector sees the down too, so a long press would stop its onScroll calls: a drag
		// after holding still must scroll as well.
		mGestureDetector.setIsLongpressEnabled(false);
	}

	/**
	 * 当手指移动的Y轴分量不小于X轴分量时，把该事件交给ScrollView处理；否则视为左右移动，交给子视图ViewPager处理
	 */
	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Once a move is judged horizontal, it stays false until the next ACTION_DOWN, so the
			// ViewPager keeps the rest of the gesture.
			if (canScroll) {
				// The distances are since the last scroll callback, and ties count as vertical.
				// For example, dx 10 and dy 4 is horizontal.
				if (Math.abs(distanceY) >= Math.abs(distanceX)) {
					canScroll = true;
				} else {
					canScroll = false;
				}
			}
			return canScroll;
		}
	}
}
