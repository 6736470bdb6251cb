/*
 * Edits a free-text remark for an order. onCreate reads the "remark" extra and prefills the edit
 * field, and each of the six preset buttons replaces the field's text with its own label. Tapping
 * the done view returns the trimmed text as the "remark" extra with RESULT_OK and finishes, or
 * shows a toast if the text is blank.
 */
package com.telmenix.wash.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telmenix.wash.R;

public class OrderRemarkActivity extends BaseActivity implements
		View.OnClickListener {

	TextView doneTv;
	Button remarkBtn1;
	Button remarkBtn2;
	Button remarkBtn3;
	Button remarkBtn4;
	Button remarkBtn5;
	Button remarkBtn6;
	EditText remarkEt;
	String remark;

	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_remark);
		// A missing extra gives null, and setText(null) then leaves the field empty.
		remark = getIntent().getStringExtra("remark");
		findMyViews();
		initMyViews();
	}

	private void findMyViews() {
		doneTv = (TextView) findViewById(R.id.tv_icon_right);
		remarkBtn1 = (Button) findViewById(R.id.btn_line_one1);
		remarkBtn2 = (Button) findViewById(R.id.btn_line_one2);
		remarkBtn3 = (Button) findViewById(R.id.btn_line_one3);
		remarkBtn4 = (Button) findViewById(R.id.btn_line_two1);
		remarkBtn5 = (Button) findViewById(R.id.btn_line_two2);
		remarkBtn6 = (Button) findViewById(R.id.btn_line_three1);
		remarkEt = (EditText) findViewById(R.id.et_user_remark);
	}

	private void initMyViews() {
		doneTv.setOnClickListener(this);
		remarkBtn1.setOnClickListener(this);
		remarkBtn2.setOnClickListener(this);
		remarkBtn3.setOnClickListener(this);
		remarkBtn4.setOnClickListener(this);
		remarkBtn5.setOnClickListener(this);
		remarkBtn6.setOnClickListener(this);
		remarkEt.setText(remark);
	}

	@Override
	public void onClick(View v) {
		if (v == doneTv) {
			// This local hides the remark field, which still holds the value passed in; the
			// returned text is the trimmed field contents, so spaces alone count as blank.
			String remark = remarkEt.getText().toString().trim();
			if (remark.isEmpty()) {
				Toast.makeText(this.getApplicationContext(), "你还没有给我们捎话",
						Toast.LENGTH_LONG).show();
			} else {
				Intent data = new Intent();
				data.putExtra("remark", remark);
				setResult(RESULT_OK, data);
				this.finish();
			}
		} else if (v == remarkBtn1) {
			// Preset buttons overwrite rather than append to what was typed.
			setText(remarkBtn1);
		} else if (v == remarkBtn2) {
			setText(remarkBtn2);
		} else if (v == remarkBtn3) {
			setText(remarkBtn3);
		} else if (v == remarkBtn4) {
			setText(remarkBtn4);
		} else if (v == remarkBtn5) {
			setText(remarkBtn5);
		} else if (v == remarkBtn6) {
			setText(remarkBtn6);
		}
	}

	/**
	 * Used by all six preset buttons to copy the button's label into the edit field.
	 */
	private void setText(Button btn) {
		remarkEt.setText(btn.getText().toString());
	}

	@Override
	public void back(View v) {
		// Finishes without calling setResult, so the caller receives RESULT_CANCELED and no
		// remark.
		this.finish();
	}

}
