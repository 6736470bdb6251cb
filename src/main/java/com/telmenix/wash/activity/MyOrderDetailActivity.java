/*
 * Shows an order detail screen. onCreate parses an Order from the JSON in the "order" intent
 * extra, finds the views, then wires listeners and fills the item table. The table is built inside
 * orderInfoParent from three parts appended in order: one header row from the four labels, one row
 * per entry in washItems, and a total row. Each part is inflated from its own layout. Two
 * checkboxes collapse or reveal the receiver-info and order-info sections, and either pay button
 * opens PayActivity2. The three setup calls must run in this order, because initMyViews reads both
 * the views and the lists that the earlier steps fill.
 */
package com.telmenix.wash.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmenix.wash.R;
import com.telmenix.wash.helper.JsonHelper;
import com.telmenix.wash.model.Order;
import com.telmenix.wash.model.WashItemSubtVo;
import com.telmenix.wash.view.ExpandAnimation;

import java.util.ArrayList;
import java.util.List;

public class MyOrderDetailActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	TextView titleTv, allOrdersTv;
	Button payOneBtn, payTwoBtn;
	CheckBox userInfoBox, orderInfoBox;
	LinearLayout orderUserInfoLay, orderInfoLay, orderInfoParent;
	Order order;
	/**
	 * Column headings in table order: name, unit price, quantity, subtotal; generateFourColLabel
	 * reads exactly the first four entries.
	 */
	List<String> lables;
	/**
	 * Each entry becomes one inflated table row, in list order.
	 */
	List<WashItemSubtVo> washItems;

	@Override
	protected void handlerMessage(Message msg) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		initData();
		findMyViews();
		initMyViews();
	}

	private void initData() {
		// jsonToObject maps the JSON text of the "order" extra to an Order instance.
		order = JsonHelper.jsonToObject(getIntent().getStringExtra(
				"order"), Order.class);

		lables = new ArrayList<String>();
		lables.add("名称");
		lables.add("单价");
		lables.add("数量");
		lables.add("小计");

		// Two fixed entries fill the table here, with their prices held as display strings that
		// the row builder copies as text without parsing.
		washItems = new ArrayList<WashItemSubtVo>();
		WashItemSubtVo item = new WashItemSubtVo();
		item.setWashItemName("西装");
		item.setSubtPrice("19.9");
		item.setSubtNum("1");
		item.setPrice("19.9");

		WashItemSubtVo item2 = new WashItemSubtVo();
		item2.setWashItemName("西装");
		item2.setSubtPrice("￥9.9");
		item2.setSubtNum("1");
		item2.setPrice("￥9.9");

		washItems.add(item);
		washItems.add(item2);
	}

	private void findMyViews() {
		titleTv = (TextView) findViewById(R.id.tv_common_title);
		allOrdersTv = (TextView) findViewById(R.id.tv_icon_right);
		orderUserInfoLay = (LinearLayout) findViewById(R.id.ll_order_user_info);
		userInfoBox = (CheckBox) findViewById(R.id.cb_order_user_info_switcher);
		orderInfoBox = (CheckBox) findViewById(R.id.cb_order_info_switcher);
		orderInfoLay = (LinearLayout) findViewById(R.id.ll_order_info);
		orderInfoParent = (LinearLayout) findViewById(R.id.ll_order_info_parent);
		payOneBtn = (Button) findViewById(R.id.btn_pay_one);
		payTwoBtn = (Button) findViewById(R.id.btn_pay_two);
	}

	private void initMyViews() {
		titleTv.setText(getResources().getString(R.string.title_my_order));

		allOrdersTv.setOnClickListener(this);
		userInfoBox.setOnCheckedChangeListener(this);
		orderInfoBox.setOnCheckedChangeListener(this);

		generateFourColLabel(orderInfoParent, lables);
		generateFourColRow(orderInfoParent, washItems);
		generateTotal(orderInfoParent, "￥19.8");

		payOneBtn.setOnClickListener(this);
		payTwoBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view == allOrdersTv) {

		} else if (view == payOneBtn || view == payTwoBtn) {
			startPayActivity();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
		if (compoundButton == userInfoBox) {
			// Checked collapses the section and unchecked reveals it; in both cases an
			// ExpandAnimation built with 500 is then started on that same layout.
			if (checked) {
				orderUserInfoLay.setVisibility(View.GONE);
				ExpandAnimation expandAni = new ExpandAnimation(
						orderUserInfoLay, 500);
				orderUserInfoLay.startAnimation(expandAni);
			} else {
				orderUserInfoLay.setVisibility(View.VISIBLE);
				ExpandAnimation expandAni = new ExpandAnimation(
						orderUserInfoLay, 500);
				orderUserInfoLay.startAnimation(expandAni);
			}
		} else if (compoundButton == orderInfoBox) {
			if (checked) {
				orderInfoLay.setVisibility(View.GONE);
				ExpandAnimation expandAni = new ExpandAnimation(orderInfoLay,
						500);
				orderInfoLay.startAnimation(expandAni);
			} else {
				orderInfoLay.setVisibility(View.VISIBLE);
				ExpandAnimation expandAni = new ExpandAnimation(orderInfoLay,
						500);
				orderInfoLay.startAnimation(expandAni);
			}
		}
	}

	/**
	 * Fills the four cells of one header row from lables indices 0 to 3, so a list with fewer than
	 * four entries throws IndexOutOfBoundsException; inflating with a null root means the parent
	 * applies its own layout params when the row is added.
	 */
	private void generateFourColLabel(LinearLayout parent, List<String> lables) {
		View v = getLayoutInflater().inflate(R.layout.order_label_row, null);

		TextView t1 = (TextView) v.findViewById(R.id.col1);
		TextView t2 = (TextView) v.findViewById(R.id.col2);
		TextView t3 = (TextView) v.findViewById(R.id.col3);
		TextView t4 = (TextView) v.findViewById(R.id.col4);

		t1.setText(lables.get(0));
		t2.setText(lables.get(1));
		t3.setText(lables.get(2));
		t4.setText(lables.get(3));

		parent.addView(v);
	}

	private void generateFourColRow(LinearLayout parent,
			List<WashItemSubtVo> items) {
		// Rows are appended after whatever the parent already holds, so a second call adds a
		// second copy of the table body.
		for (WashItemSubtVo item : items) {
			View v = getLayoutInflater().inflate(R.layout.order_item_row, null);

			TextView t1 = (TextView) v.findViewById(R.id.col1);
			TextView t2 = (TextView) v.findViewById(R.id.col2);
			TextView t3 = (TextView) v.findViewById(R.id.col3);
			TextView t4 = (TextView) v.findViewById(R.id.col4);

			t1.setText(item.getWashItemName());
			t2.setText(item.getSubtPrice());
			t3.setText(item.getSubtNum());
			t4.setText(item.getPrice());

			parent.addView(v);

		}
	}

	/**
	 * The total string is shown exactly as passed, with no formatting applied here.
	 */
	private void generateTotal(LinearLayout parent, String total) {
		View v = getLayoutInflater().inflate(R.layout.order_total_price, null);

		TextView totalTv = (TextView) v.findViewById(R.id.tv_order_pay_count);
		totalTv.setText(total);

		parent.addView(v);
	}

	private void startPayActivity() {
		Intent intent = new Intent(this, PayActivity2.class);
		// If PayActivity2 is already in the task, CLEAR_TOP closes the activities above it rather
		// than stacking another copy on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

}
