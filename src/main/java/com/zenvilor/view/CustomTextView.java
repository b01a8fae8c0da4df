/*
 * A TextView that shows at most maxLine lines and reports whether the text needed more. Each text
 * change clears drawOver and asks for a layout. The next onLayout or onDraw reads the line count
 * from the TextView's layout and sets cute, then drawOver. A reader that waits for isDrawOver
 * therefore sees cute for the current text.
 */
package com.zenvilor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zenvilor.main.R;

/**
 * 可展开/收起的TextView：按属性maxLine限制显示的行数；排版完成后isDrawOver为true，
 * 此时isCute表示全文超过maxLine行（被截断了，需要显示"更多"）
 */
public class CustomTextView extends TextView {
	private int maxLine; // 收起时显示的行数
	// Read by a worker thread that polls isDrawOver, hence volatile.
	private volatile boolean cute; // 全文行数是否超过maxLine
	private volatile boolean drawOver; // 当前文字是否已排版

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
		// Without the attribute the limit is Integer.MAX_VALUE, so cute never becomes true.
		maxLine = array.getInt(R.styleable.CustomTextView_maxLine, Integer.MAX_VALUE);
		array.recycle();
		setMaxLines(maxLine);
	}

	/**
	 * 全文是否超过maxLine行；isDrawOver为true之后才有效
	 */
	public boolean isCute() {
		return cute;
	}

	/**
	 * 当前文字是否已排版（可在其它线程轮询）
	 */
	public boolean isDrawOver() {
		return drawOver;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// 文字变了，等下一次排版后再判断；TextView不一定为新文字重新布局，所以这里要求一次
		drawOver = false;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		checkLines();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		checkLines();
	}

	private void checkLines() {
		// The layout holds every line of the text; maxLines only limits the height shown.
		Layout layout = getLayout();
		if (layout != null) {
			// Example: with maxLine 3, a text that lays out in 5 lines gives true and one of 3
			// lines gives false. cute is written before drawOver, so a thread that sees drawOver
			// true reads the new cute.
			cute = layout.getLineCount() > maxLine;
			drawOver = true;
		}
	}
}
