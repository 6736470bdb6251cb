/*
 * Lets the user pick or type a reason for cancelling an order and returns it to the caller. The
 * two check boxes work as a pair: checking one unchecks the other and copies its label into the
 * reason field, which stays editable. The OK button returns the trimmed text as the "reason" extra
 * with RESULT_OK and finishes, or shows a toast if the text is blank.
 */
package com.telmenix.wash.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telmenix.wash.R;

public class OrderCancelActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	TextView titleTv;
	TextView reasonOneTv;
	TextView reasonTwoTv;
	EditText reasonEt;
	Button reasonOkBtn;
	CheckBox reasonOneBox;
	CheckBox reasonTwoBox;

	@Override
	protected void handlerMessage(Message msg) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_cancel);
		findMyViews();
		initMyViews();
	}

	private void findMyViews() {
		titleTv = (TextView) findViewById(R.id.tv_common_title);
		reasonOneTv = (TextView) findViewById(R.id.tv_reason_one);
		reasonTwoTv = (TextView) findViewById(R.id.tv_reason_two);
		reasonEt = (EditText) findViewById(R.id.et_order_cancel_reason);
		reasonOkBtn = (Button) findViewById(R.id.btn_order_cancel_reason_ok);
		reasonOneBox = (CheckBox) findViewById(R.id.cb_reason_one);
		reasonTwoBox = (CheckBox) findViewById(R.id.cb_reason_two);
	}

	private void initMyViews() {
		titleTv.setText(getResources().getString(R.string.title_order_cancel));
		reasonOkBtn.setOnClickListener(this);
		reasonOneBox.setOnCheckedChangeListener(this);
		reasonTwoBox.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		// Trimmed before the button check, so a reason made only of spaces counts as blank.
		String reason = reasonEt.getText().toString().trim();
		if (v == reasonOkBtn) {
			// A blank reason is rejected.
			if (reason.isEmpty()) {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.unfill_order_cancel_reason),
						Toast.LENGTH_LONG).show();
			} else {
				Intent data = new Intent();
				data.putExtra("reason", reason);
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton box, boolean isChecked) {
		if (box == reasonOneBox) {
			if (isChecked) {
				// Unchecking the other box fires this listener again with isChecked false, which
				// changes nothing.
				reasonTwoBox.setChecked(false);
				// Replaces whatever was typed, and unchecking a box later does not clear the text.
				reasonEt.setText(reasonOneTv.getText().toString());
			}
		} else if (box == reasonTwoBox) {
			if (isChecked) {
				reasonOneBox.setChecked(false);
				reasonEt.setText(reasonTwoTv.getText().toString());
			}

		}

	}
}
