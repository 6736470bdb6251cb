/*
 * Test screen whose phone handler shows the device's line-1 number from TelephonyManager in a
 * toast. onCreate fetches tm before any click can use it.
 */
package com.telmenix.wash.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Toast;

import com.telmenix.wash.R;

public class TestActivity extends BaseActivity {
	
	TelephonyManager tm;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);  
	}


	@Override
	protected void handlerMessage(Message msg) {
	}
	
	public void phone(View v) {
		// getLine1Number may return null, and the toast then reads phone:null.
		String phone = tm.getLine1Number();
		Toast.makeText(getApplicationContext(), "phone:" + phone, Toast.LENGTH_LONG).show();
	}

}
