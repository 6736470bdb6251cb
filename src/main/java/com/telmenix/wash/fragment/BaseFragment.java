/*
 * Holds a Handler that a host sets and that subclasses read through getHandler().
 */
package com.telmenix.wash.fragment;

import android.os.Handler;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
	Handler handler;

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

}
