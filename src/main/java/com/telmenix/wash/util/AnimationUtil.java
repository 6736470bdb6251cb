/*
 * Plays a frame sequence on an ImageView: a background thread posts drawable resource ids 200 ms
 * apart to a Handler, which sets each one as the view's background.
 */
package com.telmenix.wash.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

public class AnimationUtil {
	
	int[] drawables;
	Handler aniHandler;
    boolean delOne = false;
	public AnimationUtil(final ImageView image, int[] drawables, boolean delOne){
		this.drawables = drawables;
		this.delOne = delOne;
		// Bound to the Looper of the constructing thread, so build this on the UI thread; the view
		// updates then happen there.
		aniHandler = new Handler(){   
	        @Override   
	        public void handleMessage(Message msg) {   
	              
	                 Log.e("----------", "-------------");
	                 image.setBackgroundResource(msg.arg1);  
	        }   
	
	    };  
	}
	
	public void start(){
		new Thread(new Runnable(){
		 	@Override
	        public void run() {
        		for(int i=0; i<drawables.length; i++){
        			// With delOne set, the first frame is skipped; for four ids, only indices 1 to
        			// 3 are shown, over about 600 ms.
        			if(i==0&&delOne){
        				continue;
        			}
		            Message msg =aniHandler.obtainMessage();//获取信使   
		            msg.arg1 = drawables[i];   
		            aniHandler.sendMessage(msg);//发送Message消息
		            try { Thread.sleep(200); } catch (InterruptedException e) {e.printStackTrace();}  
		        }   
		 	}
		 }).start(); 
	}
	
	
}
