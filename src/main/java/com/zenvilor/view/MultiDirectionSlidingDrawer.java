/*
 * Lays out two children found by id, a handle and a content view, along the edge chosen by
 * direction. A click on the handle calls toggle, which flips expanded, shows or hides content,
 * notes where the handle was and requests a layout. onLayout then places the handle at the closed
 * or open end with the content beside it, and slides them from the noted place when a slide is
 * pending. Listeners are told in toggle, before that layout and animation run. onMeasure gives
 * content the room between the open handle and the far edge.
 */
package com.zenvilor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;

import com.zenvilor.main.R;

/**
 * 可从四个方向拉出的抽屉：两个子View，把手(handle)和内容(content)，由属性给出它们的id。
 * 关闭时只显示把手，停在起始一边；点击把手打开，把手移到另一边，内容铺在把手后面；再点击关闭。
 * 方向rightToLeft：把手从右边移到左边，内容在把手右边；leftToRight反之；bottomToTop、topToBottom同理（竖向）。
 * bottomOffset是关闭时把手离起始边的距离，topOffset是打开时把手离另一边的距离。
 */
public class MultiDirectionSlidingDrawer extends ViewGroup {

	public interface OnDrawerOpenListener {
		public void onDrawerOpened();
	}

	public interface OnDrawerCloseListener {
		public void onDrawerClosed();
	}

	// attrs.xml里direction的取值
	private static final int DIRECTION_RIGHT_TO_LEFT = 0;
	private static final int DIRECTION_BOTTOM_TO_TOP = 1;
	private static final int DIRECTION_LEFT_TO_RIGHT = 2;
	private static final int DIRECTION_TOP_TO_BOTTOM = 3;

	private static final int ANIMATION_DURATION = 300; // 打开/关闭的动画时间（毫秒）

	private int direction;
	private int handleId;
	private int contentId;
	private int bottomOffset;
	private int topOffset;
	private boolean allowSingleTap; // 点击把手是否打开/关闭
	private boolean animateOnClick; // 点击时是否滑动过去

	private View handle;
	private View content;
	private boolean expanded; // 是否打开
	private boolean slidePending; // 下一次布局时播放滑动动画
	private int handleFromLeft; // 动画开始时把手的位置
	private int handleFromTop;

	private OnDrawerOpenListener onDrawerOpenListener;
	private OnDrawerCloseListener onDrawerCloseListener;

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MultiDirectionSlidingDrawer);
		// Defaults: bottomToTop, both offsets 0, single tap and click animation on; handle and
		// content ids are 0 unless given.
		direction = array.getInt(R.styleable.MultiDirectionSlidingDrawer_direction, DIRECTION_BOTTOM_TO_TOP);
		handleId = array.getResourceId(R.styleable.MultiDirectionSlidingDrawer_handle, 0);
		contentId = array.getResourceId(R.styleable.MultiDirectionSlidingDrawer_content, 0);
		bottomOffset = (int) array.getDimension(R.styleable.MultiDirectionSlidingDrawer_bottomOffset, 0);
		topOffset = (int) array.getDimension(R.styleable.MultiDirectionSlidingDrawer_topOffset, 0);
		allowSingleTap = array.getBoolean(R.styleable.MultiDirectionSlidingDrawer_allowSingleTap, true);
		animateOnClick = array.getBoolean(R.styleable.MultiDirectionSlidingDrawer_animateOnClick, true);
		array.recycle();
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener onDrawerOpenListener) {
		this.onDrawerOpenListener = onDrawerOpenListener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener onDrawerCloseListener) {
		this.onDrawerCloseListener = onDrawerCloseListener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The handle and content attributes must name children of this view; otherwise these are
		// null and the lines below fail with NullPointerException.
		handle = findViewById(handleId);
		content = findViewById(contentId);
		// Starts closed, matching expanded's default false, so the first click opens.
		content.setVisibility(View.GONE); // 开始时关闭
		handle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (allowSingleTap) {
					toggle();
				}
			}
		});
	}

	/**
	 * 打开或关闭，然后通知监听
	 */
	private void toggle() {
		expanded = !expanded;
		content.setVisibility(expanded ? View.VISIBLE : View.GONE);
		slidePending = animateOnClick;
		// Taken before requestLayout, while the handle is still at its old place; onLayout slides
		// from here.
		handleFromLeft = handle.getLeft();
		handleFromTop = handle.getTop();
		requestLayout();
		if (expanded) {
			if (onDrawerOpenListener != null) {
				onDrawerOpenListener.onDrawerOpened();
			}
		} else {
			if (onDrawerCloseListener != null) {
				onDrawerCloseListener.onDrawerClosed();
			}
		}
	}

	private boolean isVertical() {
		return direction == DIRECTION_BOTTOM_TO_TOP || direction == DIRECTION_TOP_TO_BOTTOM;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// The handle gets the drawer's own specs and keeps its measured size on both axes.
		measureChild(handle, widthMeasureSpec, heightMeasureSpec);
		// 内容占把手打开后留下的地方
		if (isVertical()) {
			// Example: height 800, handle 60 and topOffset 20 give content 720, the exact room
			// below an open handle; Math.max keeps it at 0 when the handle is bigger than the
			// drawer.
			int contentHeight = Math.max(0, height - handle.getMeasuredHeight() - topOffset);
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
		} else {
			int contentWidth = Math.max(0, width - handle.getMeasuredWidth() - topOffset);
			content.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int handleWidth = handle.getMeasuredWidth();
		int handleHeight = handle.getMeasuredHeight();
		int contentWidth = content.getMeasuredWidth();
		int contentHeight = content.getMeasuredHeight();
		// On the other axis the handle is centred: width 480 and handle width 100 give left 190.
		int handleLeft = (width - handleWidth) / 2;
		int handleTop = (height - handleHeight) / 2;
		int contentLeft = 0;
		int contentTop = 0;
		switch (direction) {
		case DIRECTION_RIGHT_TO_LEFT:
			// Example with width 480, handle 60, bottomOffset 0 and topOffset 20. Closed, the
			// handle is at 420 and content at 480, past the edge and hidden anyway. Open, the
			// handle is at 20 and content spans 80 to 480.
			handleLeft = expanded ? topOffset : width - handleWidth - bottomOffset;
			contentLeft = handleLeft + handleWidth;
			break;
		case DIRECTION_LEFT_TO_RIGHT:
			handleLeft = expanded ? width - handleWidth - topOffset : bottomOffset;
			// Content sits left of the handle: open with the same numbers, the handle is at 400
			// and content spans 0 to 400.
			contentLeft = handleLeft - contentWidth;
			break;
		case DIRECTION_TOP_TO_BOTTOM:
			handleTop = expanded ? height - handleHeight - topOffset : bottomOffset;
			contentTop = handleTop - contentHeight;
			break;
		// Also takes any direction value other than the three above.
		default: // DIRECTION_BOTTOM_TO_TOP
			handleTop = expanded ? topOffset : height - handleHeight - bottomOffset;
			contentTop = handleTop + handleHeight;
			break;
		}
		handle.layout(handleLeft, handleTop, handleLeft + handleWidth, handleTop + handleHeight);
		// Laid out even while GONE, so it is in place when toggle shows it.
		content.layout(contentLeft, contentTop, contentLeft + contentWidth, contentTop + contentHeight);

		// The flag is cleared at once, so later layouts, such as one after a size change, do not
		// replay the slide.
		if (slidePending) {
			// 把手和内容从把手原来的位置滑到新位置
			slidePending = false;
			int dx = handleFromLeft - handleLeft;
			int dy = handleFromTop - handleTop;
			// Animates from the old offset to 0. Closing the example drawer moves the handle from
			// 20 to 420, so dx is -400: it starts drawn at 20 and slides right.
			TranslateAnimation handleSlide = new TranslateAnimation(dx, 0, dy, 0);
			handleSlide.setDuration(ANIMATION_DURATION);
			handle.startAnimation(handleSlide);
			// Only an opening slides the content; on closing it is already GONE.
			if (expanded) {
				TranslateAnimation contentSlide = new TranslateAnimation(dx, 0, dy, 0);
				contentSlide.setDuration(ANIMATION_DURATION);
				content.startAnimation(contentSlide);
			}
		}
	}
}
