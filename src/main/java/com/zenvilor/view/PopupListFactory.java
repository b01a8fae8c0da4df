/*
 * Creates PopupList windows, each from a freshly inflated c_popup_list_layout. The three create
 * methods differ only in the fixed side they pass, which picks the background drawable. Style and
 * side constants both start at 0, so they overlap in value and must go in their own parameter
 * positions.
 */
package com.zenvilor.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.zenvilor.main.R;

/**
 * @说明：弹出的选择列表窗口的工厂
 */
public class PopupListFactory {
	public static final int STYLE_BLACK_TRANSPARENT = 0;
	public static final int STYLE_WHITE = 1;

	public static final int SIDE_LEFT = 0;
	public static final int SIDE_CENTER = 1;
	public static final int SIDE_RIGHT = 2;

	/** 弹出列表，对齐按钮左边 */
	public static PopupList createPopupList_Left(Context context, int style) {
		return new PopupList(getContentView(context), style, SIDE_LEFT);
	}

	/** 弹出列表，对齐按钮中间 */
	public static PopupList createPopupList_Center(Context context, int style) {
		return new PopupList(getContentView(context), style, SIDE_CENTER);
	}

	/** 弹出列表，对齐按钮右边 */
	public static PopupList createPopupList_Right(Context context, int style) {
		return new PopupList(getContentView(context), style, SIDE_RIGHT);
	}

	private static View getContentView(Context context) {
		// With a null root, the layout params declared on the layout's root element are not
		// applied to any parent.
		return LayoutInflater.from(context).inflate(R.layout.c_popup_list_layout, null);
	}

	/**
	 * @说明：列表中ListView的ItemClick事件回调接口 */
	public interface OnPopupListItemClickListener {
		/**
		 * Receives the arguments of the ListView's item click, forwarded unchanged by PopupList.
		 */
		void onPopupListItemClick(AdapterView<?> parent, View view, int position, long id);
	}
}
