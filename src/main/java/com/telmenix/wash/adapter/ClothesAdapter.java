/*
 * Feeds a list view with clothes rows, each showing an item's name and its sales price after a ￥
 * sign. The adapter reads whatever list it currently holds on every call. Each inflated row keeps
 * its two text views in a holder stored in its tag, so a recycled row skips the view lookups.
 */
package com.telmenix.wash.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telmenix.wash.R;
import com.telmenix.wash.model.Clothes;
import com.telmenix.wash.model.Text2Holder;

import java.util.List;

public class ClothesAdapter extends BaseAdapter {

	Context context;
	List<Clothes> data;
	
	
	/**
	 * Swaps only the list reference and does not notify observers, so the caller must ask the list
	 * to refresh before the new rows appear.
	 */
	public void setData(List<Clothes> data) {
		this.data = data;
	}
	

	public ClothesAdapter(Context context, List<Clothes> data) {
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
		Clothes c = (Clothes) getItem(position);
		Text2Holder holder;
		// A recycled row already carries the Text2Holder that was stored in its tag when it was
		// first inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.clothes_item, null);
			holder = new Text2Holder();
			holder.t1 = (TextView) convertView.findViewById(R.id.tv_clothes_name);
			holder.t2 = (TextView) convertView
					.findViewById(R.id.tv_clothes_price);
			convertView.setTag(holder);
		} else {
			holder = (Text2Holder) convertView.getTag();
		}
		holder.t1.setText(c.getPrName());
		holder.t2.setText("￥"+c.getPrSalesPrice());
		return convertView;
	}

}
