/*
 * Lets the user pick a day and an hour on two wheels filled from the recent_dates and hours
 * arrays, then reports them as "date:hour" to DateOkBtnClickedListener. builder() loads both
 * arrays and defaults the selection to their first entries. It attaches a DatasAdapter to each
 * wheel, plus one shared change listener that tracks the chosen entries, and creates the Dialog;
 * it must run before show(). On OK, a choice on the today label is rejected when its hour is not
 * later than the current hour.
 */
package com.telmenix.wash.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmenix.wash.R;
import com.telmenix.wash.helper.DateHelper;
import com.telmenix.wash.view.wheelview.ArrayWheelAdapter;
import com.telmenix.wash.view.wheelview.OnWheelChangedListener;
import com.telmenix.wash.view.wheelview.WheelView;

public class RecentDateDialog implements OnClickListener {

	Context context;
	Dialog dialog;
	Button okBtn,cancelBtn;
	LinearLayout container;
	WheelView timewheel;
	WheelView dateWheel;
	Display display;
	DateOkBtnClickedListener okBtnClickedListener;
	/**
	 * Kept current by the wheel listener and seeded in builder(), so OK works even if neither
	 * wheel is moved.
	 */
	String date;
	String hour;
	/**
	 * Compared with the chosen date to detect a same-day choice, so it must equal the matching
	 * recent_dates entry exactly.
	 */
	String today = "今天";

	public RecentDateDialog(Context context) {
		super();
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}
	
	public void setOkBtnClickedListener(DateOkBtnClickedListener okBtnClickedListener){
		this.okBtnClickedListener = okBtnClickedListener;
	}
	
	
	public RecentDateDialog builder() {
		// 获取Dialog布局
		View view = LayoutInflater.from(context).inflate(
				R.layout.recent_date_dialog, null);
		final String[] dates = context.getResources().getStringArray(R.array.recent_dates);
		date = dates[0];
		final String[] hours = context.getResources().getStringArray(R.array.hours);
		hour = hours[0];
		container = (LinearLayout) view.findViewById(R.id.ll_date_dialog_container);
		dateWheel = (WheelView) view.findViewById(R.id.date_wheel);
		timewheel = (WheelView) view.findViewById(R.id.time_wheel);
		okBtn = (Button) view.findViewById(R.id.btn_date_ok);	
		cancelBtn = (Button) view.findViewById(R.id.btn_date_cancel);
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		dialog = new Dialog(context,R.style.DialogStyle);
		
		// One listener serves both wheels; it tells them apart by identity and maps newValue as an
		// index into the matching array.
		OnWheelChangedListener listener =new OnWheelChangedListener() {
			
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if(wheel == dateWheel){
					date = dates[newValue];
				}else if(wheel == timewheel){
					hour = hours[newValue];
				}
			}
		};
		
		// A currentValue of -1 matches no item index, so no item takes the highlight branch in
		// configureTextView.
		dateWheel.setViewAdapter(new DatasAdapter(context, dates,-1));
		dateWheel.addChangingListener(listener);
		timewheel.setViewAdapter(new DatasAdapter(context, hours,-1));
		timewheel.addChangingListener(listener);
		
		dialog.setContentView(view);
		int width = (int) (display.getWidth()*0.85);
		container.setLayoutParams(new FrameLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT));
		return this;
	}

	public void show() {
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}


	@Override
	public void onClick(View v) {
		if(v == okBtn){
			if(date.equals(today)){
				// Drops the last character of the hour label and parses the rest, e.g. a label
				// "14h" gives 14; a label whose remainder is not an integer makes parseInt throw
				// NumberFormatException.
				int selectedHour = Integer.parseInt(hour.substring(0,hour.length()-1));
				int currentHour = DateHelper.getCurrentHour();
				// An equal hour is rejected too: at 14:30, choosing 14 fails and 15 passes. The
				// early return keeps the dialog open.
				if(selectedHour<=currentHour){
					Toast.makeText(context, "你选择的取件时间不能小于当前时间", Toast.LENGTH_LONG).show();
					return;
				}
			}
			if(okBtnClickedListener!=null){
				// The listener receives the two labels joined by a colon, never the parsed hour.
				okBtnClickedListener.onOkBtnClick(date+":"+hour);
			}
			dialog.cancel();
		}else if(v==cancelBtn){
			dialog.cancel();
		}
		
	}
	
	
	//自定义滚轮适配器
		class DatasAdapter extends ArrayWheelAdapter<String> {
	// Index of current item
	int currentItem;
	// Index of item to be highlighted
	int currentValue;

	/**
	 * Constructor
	 */
	public DatasAdapter(Context context, String[] labels, int currentValue) {
	    super(context, labels);
	    this.currentValue = currentValue;
	    // Every item on both wheels is drawn at text size 18.
	    setTextSize(18);
	}

	@Override
	protected void configureTextView(TextView view) {
	   super.configureTextView(view);
	   // currentItem holds the index last passed to getItem, and it is compared against the
	   // highlight index given at construction.
	   if (currentItem == currentValue) {
	       view.setTextColor(0xFFFFFF);
	   }
	   view.setTypeface(Typeface.SANS_SERIF);
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
	  // Recorded before delegating, so that configureTextView can compare it against currentValue.
	  currentItem = index;
	  return super.getItem(index, cachedView, parent);
	}
	
}
	

	public interface DateOkBtnClickedListener{
		public void onOkBtnClick(String date);
	}

}
