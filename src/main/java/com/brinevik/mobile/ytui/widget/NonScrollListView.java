/*
 * A ListView that measures to the full height of all its items, so a scrolling parent shows every
 * row instead of a clipped list.
 */
package com.brinevik.mobile.ytui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不可滚动的ListView：测量时高度不受父容器限制，
 * 以便在可滚动的容器中完整显示全部内容。
 */
public class NonScrollListView extends ListView {

	public NonScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NonScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NonScrollListView(Context context) {
		super(context);
	}

	/**
	 * 以AT_MOST和一个极大的高度进行测量，使其展开全部内容
	 * <br/>参数:  @param widthMeasureSpec 规定宽度，
	 * <br/>参数： @param heightMeasureSpec 被忽略
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is shifted right by two because a MeasureSpec keeps its mode in the top two
		// bits; the remaining bits hold the largest usable size.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}


}
