/*
 * Shows a fixed-size promotional dialog carrying a url and marketId from the constructor, with a
 * close image and a claim image. builder() creates the Dialog, wires both images and sizes the
 * container to 88% of the screen width and 75% of its height. It must run before show() or
 * cancel(). Claiming closes the dialog first and only then passes url and marketId to
 * GetHongbaoListener.
 */
package com.telmenix.wash.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telmenix.wash.R;

public class HongBaoDialog implements OnClickListener {

	private Context context;
	Dialog dialog;
	RelativeLayout container;
	Display display;
	String url;
	String marketId;
	GetHongbaoListener getHongbaoListener;
	ImageView cancelImage,getHongbaoImage;
	

	public HongBaoDialog(Context context,String url,String marketId) {
		super();
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		this.url = url;
		this.marketId = marketId;
	}
	
	public HongBaoDialog builder() {
		// 获取Dialog布局
		View view = LayoutInflater.from(context).inflate(
				R.layout.hongbao_dialog, null);

		// 定义Dialog布局和参数
		dialog = new Dialog(context,R.style.DialogStyle);
		container = (RelativeLayout) view.findViewById(R.id.rl_hongbao_dialog_container);
		dialog.setContentView(view);
		// With cancelable off, the back key does not dismiss the dialog, so the two images are the
		// way out.
		dialog.setCancelable(false);
		cancelImage = (ImageView) view.findViewById(R.id.iv_dialog_cancel);
		cancelImage.setOnClickListener(this);
		getHongbaoImage = (ImageView) view.findViewById(R.id.iv_get_hongbao);
		getHongbaoImage.setOnClickListener(this);
		// Both sides are truncated to int, e.g. a 1080 x 1920 screen gives 950 x 1440.
		int width = (int) (display.getWidth()*0.88);
		int height = (int) (display.getHeight()*0.75);
		container.setLayoutParams(new FrameLayout.LayoutParams(width, height));
		return this;
	}

	public void show() {
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}


	@Override
	public void onClick(View v) {
		if(v==cancelImage){
			cancel();
		}else if(v==getHongbaoImage){
			// Without a listener, tapping the claim image does nothing and the dialog stays open.
			if(getHongbaoListener!=null){
				cancel();
				getHongbaoListener.getHongbao(url,marketId);
			}
		}
		
	}
	
	public interface GetHongbaoListener{
		public void getHongbao(String url,String marketId);
	}
	
	public void cancel(){
		dialog.cancel();
	}
	
	public void setGetHongbaoListener(GetHongbaoListener listener){
		this.getHongbaoListener = listener;
	}	

}
