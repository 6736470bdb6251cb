/*
 * Backs a list of clothes classes with one text row per class, and reuses rows through a
 * TextHolder kept in each view's tag. getView colours every row by comparing its position with
 * selectIndex, so the highlight follows the index the caller set last.
 */
package com.telmenix.wash.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telmenix.wash.R;
import com.telmenix.wash.model.ClothesClass;
import com.telmenix.wash.model.TextHolder;

import java.util.List;

/**
 * Lists clothes classes by name and highlights the row at selectIndex. Row 0 starts selected.
 */
public class ClothesClassAdapter extends BaseAdapter {

	/**
	 * Position of the highlighted row; a value outside 0..getCount()-1 leaves every row light
	 * blue.
	 */
	int selectIndex = 0;
	Context context;
	/**
	 * Kept by reference, so getCount and getItem see later changes to the caller's list once the
	 * list is redrawn.
	 */
	List<ClothesClass> data;

	/**
	 * This only stores the index, so a redraw needs notifyDataSetChanged.
	 */
	public void setSelectIndex(int selectIndex) {
		this.selectIndex = selectIndex;
	}

	public ClothesClassAdapter(Context context, List<ClothesClass> data) {
		super();
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position also serves as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ClothesClass c = (ClothesClass) getItem(position);
		TextHolder holder;
		// A row is inflated only when no recycled view is passed in; its TextView is looked up
		// once and cached in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.clothes_class_item, null);
			holder = new TextHolder();
			holder.tv = (TextView) convertView
					.findViewById(R.id.tv_clothes_class_name);
			convertView.setTag(holder);
		} else {
			holder = (TextHolder) convertView.getTag();
		}
		holder.tv.setText(c.getClName());
		// 每次都设背景色：复用的行还留着上次的颜色
		if (selectIndex == position) {
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.deep_blue));
		} else {
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.light_blue));
		}
		return convertView;
	}

}
