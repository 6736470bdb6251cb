/*
 * Lays out clothing names in rows grouped by name length. refresh(list) scrolls to the top,
 * removes the old rows and rebuilds them. Names of up to 4 characters go four to a row, 5 to 10
 * characters two to a row, and longer names one to a row, with the groups appended in that order.
 * The view is inflated once and reused. refresh needs onCreateView to have run so rowsParent and
 * priceScroll exist, and it needs an attached activity for inflating rows.
 */
package com.telmenix.wash.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telmenix.wash.R;
import com.telmenix.wash.activity.PriceFragmentRefresh;
import com.telmenix.wash.model.Clothes;

import java.util.ArrayList;
import java.util.List;

public class PriceFragment extends BaseFragment implements
		PriceFragmentRefresh {
	LinearLayout rowsParent;
	View view;
	ScrollView priceScroll;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_price, container, false);
			rowsParent = (LinearLayout) view.findViewById(R.id.ll_price_parent);
			priceScroll = (ScrollView) view.findViewById(R.id.sv_price);
		}
		return view;
	}

	/**
	 * Each item lands in exactly one group because the three ranges cover every length, and list
	 * order is kept within each group.
	 */
	private void catogoryClothes(List<Clothes> clothes, LinearLayout parent) {
		ArrayList<Clothes> c1 = new ArrayList<Clothes>();
		ArrayList<Clothes> c2 = new ArrayList<Clothes>();
		ArrayList<Clothes> c3 = new ArrayList<Clothes>();
		for (Clothes c : clothes) {
			int length = c.getPrName().length();
			if (length <= 4) {
				c1.add(c);
			} else if (length > 4 && length <= 10) {
				c2.add(c);
			} else if (length > 10) {
				c3.add(c);
			}
		}
		initPriceRow(c1, 1, parent);
		initPriceRow(c2, 2, parent);
		initPriceRow(c3, 3, parent);

	}

	private void initPriceRow(List<Clothes> cs, int catogory,
			LinearLayout parent) {
		// An empty group adds no rows.
		int size = cs.size();
		if (size > 0) {
			if (catogory == 1) {
				// Rounds the row count up. For example, 9 items give 2 full rows plus 1 extra, so
				// 3 rows; the third row fills only tv_price1 with item 8.
				int rows = size / 4;
				int extra = size % 4;
				if (extra > 0) {
					rows += 1;
				}
				for (int i = 0; i < rows; i++) {
					View v = getActivity().getLayoutInflater().inflate(
							R.layout.four_price_item, null);
					parent.addView(v);

					// j walks row i's slot indices, j % 4 picks the text view, and the loop breaks
					// once j passes the last item. Unfilled slots keep their layout text.
					for (int j = i * 4; j < ((i + 1) * 4); j++) {
						if (j < size) {
							if (j % 4 == 0) {
								TextView t1 = (TextView) v
										.findViewById(R.id.tv_price1);
								t1.setText(cs.get(j).getPrName());
							} else if (j % 4 == 1) {
								TextView t2 = (TextView) v
										.findViewById(R.id.tv_price2);
								t2.setText(cs.get(j).getPrName());
							} else if (j % 4 == 2) {
								TextView t3 = (TextView) v
										.findViewById(R.id.tv_price3);

								t3.setText(cs.get(j).getPrName());
							} else if (j % 4 == 3) {
								TextView t4 = (TextView) v
										.findViewById(R.id.tv_price4);
								t4.setText(cs.get(j).getPrName());

							}
						} else {
							break;
						}
					}
				}
			} else if (catogory == 2) {
				// Same rounding with two slots per row. For example, 5 items give 3 rows, and the
				// last row fills only tv_price1.
				int rows = size / 2;
				int extra = size % 2;
				if (extra > 0) {
					rows += 1;
				}
				for (int i = 0; i < rows; i++) {
					View v = getActivity().getLayoutInflater().inflate(
							R.layout.two_price_item, null);
					parent.addView(v);

					for (int j = i * 2; j < ((i + 1) * 2); j++) {
						if (j < size) {
							if (j % 2 == 0) {
								TextView t1 = (TextView) v
										.findViewById(R.id.tv_price1);
								t1.setText(cs.get(j).getPrName());
							} else if (j % 2 == 1) {
								TextView t2 = (TextView) v
										.findViewById(R.id.tv_price2);
								t2.setText(cs.get(j).getPrName());
							}
						} else {
							break;
						}
					}
				}
			} else if (catogory == 3) {
				// One row per item, each holding a single name.
				for (int i = 0; i < size; i++) {
					View v = getActivity().getLayoutInflater().inflate(
							R.layout.one_price_item, null);
					parent.addView(v);
					TextView t1 = (TextView) v.findViewById(R.id.tv_price1);
					t1.setText(cs.get(i).getPrName());
				}

			}
		}
	}

	@Override
	public void refresh(List<Clothes> clothes) {
		// Reset before rebuilding so a new list is shown from its top.
		priceScroll.scrollTo(0, 0);
		// Clearing first keeps repeated refresh calls from stacking rows from earlier lists.
		rowsParent.removeAllViews();
		catogoryClothes(clothes, rowsParent);

	}

}
