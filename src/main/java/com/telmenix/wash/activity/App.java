/*
 * Sets up the process-wide state when the app starts. At startup it applies heap settings through
 * reflection, fills two lookup tables that turn an order step code into drawable resource ids, and
 * registers push-message handlers on the PushAgent. Activities register and unregister themselves
 * through addActivity and delActivity, and exit uses that list to finish every tracked screen
 * before ending the process. Both tables use the decimal string form of a Const.OrderStep value as
 * the key, so callers must look them up with that same string.
 */
package com.telmenix.wash.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.telmenix.wash.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class App extends Application {

	/**
	 * Screens currently tracked for exit. It is not synchronized, so it is meant to be touched
	 * from the main thread only.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();
	private PushAgent mPushAgent;

	/**
	 * Cumulative icon sequence per step: the start icon plus three frames for each stage reached,
	 * so step 20 holds 4 ids, 30 holds 7, and 80 holds 22 (1 + 3 × 7).
	 */
	private Map<String, int[]> orderStatusMap = new HashMap<String, int[]>();
	/**
	 * Exactly one icon per step, keyed the same way as orderStatusMap.
	 */
	private Map<String, Integer> orderStatusMapNew = new HashMap<String, Integer>();
	@Override
public void onCreate() {
	super.onCreate();
	// The heap tuning runs first, before any other allocation this method makes; any reflection
	// failure is printed and startup continues.
	initMemory();
	initMap();
	initMapNew();
	
	mPushAgent = PushAgent.getInstance(this);  

	UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
	    @Override
	    public void dealWithCustomAction(Context context, UMessage msg) {
	    }
	};
	mPushAgent.setNotificationClickHandler(notificationClickHandler);
	UmengMessageHandler messageHandler = new UmengMessageHandler() {
	    @Override
	    public void dealWithCustomMessage(final Context context, final UMessage msg) {
	    }
	};
	mPushAgent.setMessageHandler(messageHandler);
}

/**
 * Activities add themselves here so that exit can finish them. Adding the same instance twice
 * stores it twice.
 */
public void addActivity(Activity activity) {
	activityList.add(activity);
}

/**
 * List.remove(Object) drops only the first equal entry, so an instance added twice needs two
 * removals.
 */
public void delActivity(Activity activity) {
	activityList.remove(activity);
}

/**
 *  释放所有未被释放的资源
 */
public void exit() {
	if (activityList != null) {
		// Lets the analytics library save its session data before the process is killed below.
		MobclickAgent.onKillProcess(this);
		for (Activity activity : activityList) {
			if (activity != null) {
				// Null entries are skipped, so a null passed to addActivity does not break
				// shutdown.
				activity.finish();
			}
		}
		activityList.clear();
		// The process ends here and no code after this call runs. The list is cleared first so
		// nothing can iterate stale activities.
		System.exit(0);
	}
}

public Map<String, int[]> getOrderStatusMap(){
	// Rebuilds the table if it is ever null. The live mutable map is returned, so any change a
	// caller makes is seen by every other caller.
	if(orderStatusMap == null){
		initMap();
	}
	return orderStatusMap;
}

public Map<String, Integer> getOrderStatusMapNew(){
	if(orderStatusMapNew == null){
		initMapNew();
	}
	return orderStatusMapNew;
}

/**
 * put replaces existing entries, so a repeated call rebuilds the same seven mappings rather than
 * adding duplicates.
 */
private void initMapNew(){
	if(orderStatusMapNew == null){
		orderStatusMapNew = new HashMap<String, Integer>();
	}
	// int + "" gives the decimal key, e.g. 20 becomes "20"; a lookup with an Integer or a padded
	// string would miss.
	orderStatusMapNew.put(Const.OrderStep.ORDER_STEP_FETCH_CLOTHES + "", R.drawable.icon_step_new2);
	orderStatusMapNew.put(Const.OrderStep.ORDER_STEP_TRANSPORT_CLOTHES + "", R.drawable.icon_step_new3);
	orderStatusMapNew.put(Const.OrderStep.ORDER_STEP_STORED_CLOTHES + "", R.drawable.icon_step_new4);
	orderStatusMapNew.put(Const.OrderStep.ORDER_STEP_WASH_CHOTHES + "", R.drawable.icon_step_new5);
	orderStatusMapNew.put(Const.OrderStep.ORDER_STEP_UNSTORED_CHOSTHES + "", R.drawable.icon_step_new6);
	orderStatusMapNew.put(Const.OrderStep.ORDER_STEP_SEND_CHOTHES + "", R.drawable.icon_step_new7);
	orderStatusMapNew.put(Const.OrderStep.ORDER_STEP_FINISHED + "", R.drawable.icon_step_new1);
}

private void initMap(){
	if(orderStatusMap == null){
		orderStatusMap = new HashMap<String, int[]>();
	}
	
	// Each later step repeats the previous array and appends that stage's three frames, so array
	// length grows by 3 per step.
	orderStatusMap.put(Const.OrderStep.ORDER_STEP_FETCH_CLOTHES + "", new int[]{
		R.drawable.icon_step_start,R.drawable.icon_step_1_1, R.drawable.icon_step_1_2,R.drawable.icon_step_1_3});
	
	orderStatusMap.put(Const.OrderStep.ORDER_STEP_TRANSPORT_CLOTHES + "", new int[]{
		R.drawable.icon_step_start,R.drawable.icon_step_1_1, R.drawable.icon_step_1_2,R.drawable.icon_step_1_3,
		R.drawable.icon_step_2_1, R.drawable.icon_step_2_2,R.drawable.icon_step_2_3
	});
	
	orderStatusMap.put(Const.OrderStep.ORDER_STEP_STORED_CLOTHES + "", new int[]{
		R.drawable.icon_step_start,R.drawable.icon_step_1_1, R.drawable.icon_step_1_2,R.drawable.icon_step_1_3,
		R.drawable.icon_step_2_1, R.drawable.icon_step_2_2,R.drawable.icon_step_2_3,
		R.drawable.icon_step_3_1, R.drawable.icon_step_3_2,R.drawable.icon_step_3_3
	});
	
	orderStatusMap.put(Const.OrderStep.ORDER_STEP_WASH_CHOTHES + "", new int[]{
		R.drawable.icon_step_start,R.drawable.icon_step_1_1, R.drawable.icon_step_1_2,R.drawable.icon_step_1_3,
		R.drawable.icon_step_2_1, R.drawable.icon_step_2_2,R.drawable.icon_step_2_3,
		R.drawable.icon_step_3_1, R.drawable.icon_step_3_2,R.drawable.icon_step_3_3,
		R.drawable.icon_step_4_1, R.drawable.icon_step_4_2,R.drawable.icon_step_4_3
	});
	
	orderStatusMap.put(Const.OrderStep.ORDER_STEP_UNSTORED_CHOSTHES + "", new int[]{
		R.drawable.icon_step_start,R.drawable.icon_step_1_1, R.drawable.icon_step_1_2,R.drawable.icon_step_1_3,
		R.drawable.icon_step_2_1, R.drawable.icon_step_2_2,R.drawable.icon_step_2_3,
		R.drawable.icon_step_3_1, R.drawable.icon_step_3_2,R.drawable.icon_step_3_3,
		R.drawable.icon_step_4_1, R.drawable.icon_step_4_2,R.drawable.icon_step_4_3,
		R.drawable.icon_step_5_1, R.drawable.icon_step_5_2,R.drawable.icon_step_5_3
	});
	
	orderStatusMap.put(Const.OrderStep.ORDER_STEP_SEND_CHOTHES + "", new int[]{
		R.drawable.icon_step_start,R.drawable.icon_step_1_1, R.drawable.icon_step_1_2,R.drawable.icon_step_1_3,
		R.drawable.icon_step_2_1, R.drawable.icon_step_2_2,R.drawable.icon_step_2_3,
		R.drawable.icon_step_3_1, R.drawable.icon_step_3_2,R.drawable.icon_step_3_3,
		R.drawable.icon_step_4_1, R.drawable.icon_step_4_2,R.drawable.icon_step_4_3,
		R.drawable.icon_step_5_1, R.drawable.icon_step_5_2,R.drawable.icon_step_5_3,
		R.drawable.icon_step_6_1, R.drawable.icon_step_6_2,R.drawable.icon_step_6_3
	});
	
	orderStatusMap.put(Const.OrderStep.ORDER_STEP_FINISHED + "", new int[]{
		R.drawable.icon_step_start,R.drawable.icon_step_1_1, R.drawable.icon_step_1_2,R.drawable.icon_step_1_3,
		R.drawable.icon_step_2_1, R.drawable.icon_step_2_2,R.drawable.icon_step_2_3,
		R.drawable.icon_step_3_1, R.drawable.icon_step_3_2,R.drawable.icon_step_3_3,
		R.drawable.icon_step_4_1, R.drawable.icon_step_4_2,R.drawable.icon_step_4_3,
		R.drawable.icon_step_5_1, R.drawable.icon_step_5_2,R.drawable.icon_step_5_3,
		R.drawable.icon_step_6_1, R.drawable.icon_step_6_2,R.drawable.icon_step_6_3,
		R.drawable.icon_step_7_1, R.drawable.icon_step_7_2,R.drawable.icon_step_7_3
	});
}

private void initMemory(){
	// Sets the minimum heap size and target heap utilization through the hidden dalvik VMRuntime class.
	int CWJ_HEAP_SIZE = 10 * 1024 * 1024;
	try {
		// getRuntime is static, so it is invoked with a null receiver below, and its result is the
		// target of both setter calls.
		Method getRunMethod = Class.forName("dalvik.system.VMRuntime").getDeclaredMethod("getRuntime");
		getRunMethod.setAccessible(true);
		// The int 10485760 (10 × 1024 × 1024) is passed to a long parameter. Method.invoke unboxes
		// and widens it, so no cast is needed.
		Class.forName("dalvik.system.VMRuntime").getDeclaredMethod("setMinimumHeapSize", long.class).invoke(getRunMethod.invoke(null), CWJ_HEAP_SIZE);
		Class.forName("dalvik.system.VMRuntime").getDeclaredMethod("setTargetHeapUtilization", float.class).invoke(getRunMethod.invoke(null), 0.75f);
	} catch (NoSuchMethodException e) {
		// Each reflective failure, such as the class being absent on a non-Dalvik runtime, is only
		// printed, leaving the default heap settings in place.
		e.printStackTrace();
	} catch (ClassNotFoundException e) {
		e.printStackTrace();
	} catch (IllegalAccessException e) {
		e.printStackTrace();
	} catch (IllegalArgumentException e) {
		e.printStackTrace();
	} catch (InvocationTargetException e) {
		e.printStackTrace();
	}
}

}
