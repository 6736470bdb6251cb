/*
 * Lists price classes as "<price>元" rows and highlights one of them. selectIndex starts at the
 * first row and picks the row that gets the deep blue background; every other row gets light blue.
 * Rows reuse a single-text holder kept in the view tag.
 */
package com.telmenix.wash.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telmenix.wash.R;
import com.telmenix.wash.model.PriceClothesClass;
import com.telmenix.wash.model.TextHolder;

import java.util.List;

public class PriceClothesClassAdapter extends BaseAdapter {

	int selectIndex = 0;
	Context context;
	List<PriceClothesClass> data;

	public void setData(List<PriceClothesClass> data) {
		this.data = data;
	}

	/**
	 * Only stores the index; rows change colour when the list next redraws them.
	 */
	public void setSelectIndex(int selectIndex) {
		this.selectIndex = selectIndex;
	}

	public PriceClothesClassAdapter(Context context, List<PriceClothesClass> data) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PriceClothesClass c = (PriceClothesClass) getItem(position);
		TextHolder holder;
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
		holder.tv.setText(c.getPrice() + "元");
		// Both branches set a colour because a recycled view may still carry the highlight of the
		// row it showed before. For example, with selectIndex 2, a view reused from row 2 to show
		// row 5 must be reset to light blue.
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
