/*
 * Builds in code a white vertical panel with a fixed centred title over a ListView, and hands the
 * adapter and item-click listener straight to that list.
 */
package com.pelvafen.parking.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 对话框样式的列表：标题加一个ListView
 */
public class DialogView extends LinearLayout {

	private ListView mListView;

	public DialogView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		// 12 dp in pixels, truncated to int, e.g. 24 px at density 2.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		TextView title = new TextView(context);
		title.setText("选择导航");
		title.setTextSize(16);
		title.setTextColor(Color.BLACK);
		title.setGravity(Gravity.CENTER);
		title.setPadding(padding, padding, padding, padding);
		addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mListView = new ListView(context);
		// Both children match the parent's width and wrap their own height.
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setAdapter(ListAdapter adapter) {
		mListView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mListView.setOnItemClickListener(listener);
	}
}
