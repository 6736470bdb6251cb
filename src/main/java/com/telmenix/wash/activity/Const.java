/*
 * Holds the app's shared constants, grouped in static nested classes: server endpoint paths,
 * request and message codes, broadcast filter strings, location types, a phone pattern, and order,
 * step and coupon codes. The groups are independent, so the same number can mean different things
 * in different groups. For example, 20 is both OrderStatus.ORDER_STATUES_FINISHED and
 * OrderStep.ORDER_STEP_FETCH_CLOTHES, and a value read from one group must not be compared against
 * another. OrderStep values also serve, as decimal strings, as keys in App's order icon tables.
 */
package com.telmenix.wash.activity;

public class Const {

	/**
	 * Payment identifiers read by the payment code. They are compile-time constants, so changing
	 * them requires rebuilding every class that reads them.
	 */
	public static final String WE_APP_ID = "YOUR_WECHAT_APP_ID";
	public static final String MCH_ID = "YOUR_MCH_ID";
	
	public static class Request{
		
		/**
		 * Every endpoint below is SERVER plus a path, joined at compile time. Because these are
		 * compile-time constants, Java copies the joined strings into each class that uses them,
		 * so changing SERVER needs a full rebuild of those classes.
		 */
		public static final String SERVER = "https://uas.example/userappserver-web";
		
		public static final String cancelOrder=SERVER+"/order/cancelOrder";
		public static final String pagingQueryOrder=SERVER+"/order/pagingQueryOrder";
		public static final String getAllWashPriceList=SERVER+"/washPrice/getAllWashPriceList";
		public static final String getAllWashPriceListForPrice=SERVER+"/washPrice/getAllWashPriceListForPrice";
		public static final String getUserAddressAll=SERVER+"/userAddress/getUserAddressAll";
		public static final String registerUser=SERVER+"/register/registerUser";
		public static final String deleteUserAddress=SERVER+"/userAddress/deleteUserAddress";
		public static final String updateUserAddress=SERVER+"/userAddress/updateUserAddress";
		public static final String addUserAddress=SERVER+"/userAddress/addUserAddress";
		public static final String sendSmForVerifyMobliePhone=SERVER+"/sms/sendSmForVerifyMobliePhone";
		public static final String oneKeyOrder=SERVER+"/order/oneKeyOrder";
		public static final String deleteOrder=SERVER+"/order/deleteOrder";
		public static final String queryOrderDetail=SERVER+"/order/queryOrderDetail";
		public static final String checkUpgrade=SERVER+"/upgrade/checkUpgrade";
		/**
		 * These two point at page resources ending in .do, and goToGetCoupon at a .jsp page,
		 * unlike the plain service paths above.
		 */
		public static final String aboutLandaojia = SERVER+"/staticPage/aboutCompany.do";
		public static final String funcIntroduction = SERVER+"/staticPage/funcIntroduction.do";
		
		public static final String payConfirm = SERVER+"/pay/payConfirm";
		public static final String skAlipay = SERVER+"/key/skAlipay";
		public static final String payNotifyApp = SERVER+"/pay/payNotifyApp";
		
		public static final String queryRecentlyOrderDetail = SERVER+"/order/queryRecentlyOrderDetail";
		public static final String queryBalance = SERVER + "/balance/queryBalance";
		public static final String queryCoupon = SERVER + "/coupon/queryCoupon";
		public static final String lockCoupon = SERVER + "/coupon/lockCoupon";
		public static final String unLockCoupon = SERVER + "/coupon/unLockCoupon";
		public static final String queryValidCoupon = SERVER + "/coupon/queryValidCoupon";
		public static final String getPrePayId = SERVER + "/pay/getPrePayId";
		public static final String queryMarketing = SERVER + "/coupon/queryMarketing";
		public static final String goToGetCoupon = SERVER + "/coupon/goToGetCoupon.jsp";
	}
	
	/**
	 * Codes kept distinct (1 to 4) so a returning result can be told apart by its request code.
	 */
	public static class RequestCode{
		public static final int REQUEST_ADDR = 1;
		public static final int REQUEST_ODER_REMARK = 2;
		public static final int REQUEST_EDIT_CANCEL_ORDER_REASON = 3;
		public static final int REQUEST_PAY = 4;
	}
	
	/**
	 * String keys used to match senders and receivers. Both sides must use the identical string,
	 * so renaming one here changes both.
	 */
	public static class Filter{
		public static final String ORDER_REFRESH_FILTER = "order_refresh_filter";
		public static final String FETCH_HONG_BAO = "refresh_fetch_hong_bao";
		public static final String WE_PAY_RESULT_FILTER = "we_pay_result_filter";
	}
	
	
	/**
	 * Handler message codes, running one after another from 0x01 to 0x44 (68) with no repeats. A
	 * new code should take the next free value so that no two messages share a number.
	 */
	public static class Message{
		public static final int MSG_MENU_TOGGLE = 0x01;
		public static final int MSG_REQUEST_FAIL = 0x02;
		public static final int MSG_REFRESH_VIEW_FIRST = 0x03;
		public static final int MSG_GET_DATA_FAIL = 0x04;
		public static final int MSG_REQUEST_CODE_SUCC = 0x05;
		public static final int MSG_SHOW_ADD_ADDR_DIALOG = 0x06;
		public static final int MSG_USER_REGISTER_SUCC = 0x07;
		public static final int MSG_DO_ORDER_SUCC = 0x08;
		public static final int MSG_REQUEST_ADD_USER_ADDR = 0x09;
		public static final int MSG_REQUEST_ADD_USER_ADDR_SUCC = 0x0a;
		public static final int MSG_REQUEST_GET_USER_ADDR_ALL_SUCC = 0x0b;
		public static final int MSG_REQUEST_DEL_USER_ADDR_SUCC = 0x0c;
		public static final int MSG_DEL_USER_ADDR = 0x0d;
		public static final int MSG_SHOW_EDIT_USER_ADDR_DIALOG = 0x0e;
		public static final int MSG_REQUEST_UPDATE_USER_ADDR_SUCC = 0x0f;
		public static final int MSG_REQUEST_EDIT_USER_ADDR = 0x10;
		public static final int MSG_SHOW_WAITING_PROMPT = 0x11;
		public static final int MSG_SHOW_NETWORK_EX = 0x12;
		public static final int MSG_SHOW_OPERATION_WAINTING_DIALOG = 0x13;
		public static final int MSG_HIDE_OPERATION_WAINTING_DIALOG = 0x14;
		public static final int MSG_ORDER_REMARK_FULL = 0x15;
		public static final int MSG_REQUEST_PAGING_LOAD_ONE = 0x16;
		public static final int MSG_REQUEST_PAGING_LOAD_MORE = 0x17;
		public static final int MSG_ORDER_CANCEL = 0x18;
		public static final int MSG_ORDER_DEL = 0x19;
		public static final int MSG_REQUEST_ORDER_CANCEL = 0x1a;
		public static final int MSG_REQUEST_ORDER_CANCEL_SUCC= 0x1b;
		public static final int MSG_REQUEST_DEL_USER_ORDER= 0x1c;
		public static final int MSG_REQUEST_ORDER_DEL_SUCC = 0x1d;
		public static final int MSG_SHOW_DO_ORDER_VIEW= 0x1e;
		public static final int MSG_INIT_ORDER_DETAIL_VIEW= 0x1f;
		public static final int MSG_HIDE_WAITING_PROMPT= 0x20;
		public static final int MSG_ADD_USER_ADDR_FAIL= 0x21;
		public static final int MSG_SHOW_DEl_USER_ADDR_DIAOLOG = 0x22;
		public static final int MSG_DEL_USER_ADDR_FAIL= 0x23;
		public static final int MSG_UPDATE_USER_ADDR_FAIL= 0x24;
		public static final int MSG_DO_ORDER_FAIL = 0x25;
		public static final int MSG_SECEND_COUNT = 0x26;
		public static final int MSG_ALIPAY_RESULT = 0x27;
		public static final int MSG_GET_ALIPAY_CONFIG_FAIL = 0x28;
		public static final int MSG_GET_ALIPAY_CONFIG_SUCC = 0x29;
		
		public static final int MSG_CHECK_UPGRADE_FAIL = 0x2a;
		public static final int MSG_CHECK_UPGRADE_SUCC = 0x2b;
		public static final int MSG_DOWNLOAD = 0x2c;
		public static final int MSG_DOWNLOAD_FINISH = 0x2d;
		public static final int MSG_DOWNLOAD_FAIL = 0x2e;
		public static final int MSG_DOWNLOAD_START = 0x2f;
		public static final int MSG_REFRESH_ORDER_STATE_FAIL= 0x30;
		
		public static final int MSG_REFRESH_ORDER_STATE= 0x31;
		public static final int MSG_ORDER_STEP_ANIM_START = 0x32;
		public static final int MSG_REFRESH_MAIN_ORDER_STEP = 0x33;
		public static final int MSG_SHOW_MAIN_CENTER = 0x34;
		public static final int MSG_QUERY_COUPON_SUCC = 0x35;
		public static final int MSG_QUERY_COUPON_ERROR = 0x36;
		public static final int MSG_LOAD_MARKING_WEB = 0x37;
		public static final int MSG_CLEAR_ANI= 0x38;
		
		public static final int MSG_GET_BANLANCE_SUCC= 0x39;
		public static final int MSG_HAVE_ACTIVITY= 0x3a;
		public static final int MSG_QUERY_VALID_COUPON_SUCC= 0x3b;
		public static final int MSG_LOCK_COUPON_SUCC= 0x3c;
		public static final int MSG_UNLOCK_SUCC= 0x3d;
		public static final int MSG_LOCK_COUPON_FAIL= 0x3e;
		public static final int MSG_GET_PREPAY_ID_FAIL= 0x3f;
		public static final int MSG_GET_PREPAY_ID_SUCC= 0x40;
		public static final int MSG_CALL_WEIXIN_PAY= 0x41;
		public static final int MSG_PRICE_FRAGMENG_RESUME_REFRESH = 0x42;
		public static final int MSG_UPLOAD_DEVICE_TOKEN= 0x43;
		public static final int MSG_REQUEST_ORDER_DEL_FAIL  = 0x44;
		
	}
	
	/**
	 * Location type codes that are compared against a location result's type field.
	 */
	public static class LocType{
		public static final int GPS_TYPE = 61;//定位类型：内部定位类型，为GPS定位结果
		public static final int NETWORK_TYPE = 161;//定位类型：内部定位类型，为网络定位
	}
	
	
	/**
	 * These values overlap with Operation.SELECT_ADDR (both use 1), so an operation code alone
	 * does not identify which group it belongs to.
	 */
	public static class OrderOperation{
		
		public static final int OPERATION_NO = 1;
		public static final int OPERATION_CANCEL = 2;
		public static final int OPERATION_DEL = 3;
	}

	public static class Operation{
		
		public static final int SELECT_ADDR = 1;
	}

	public static class PhoneRegex{
		
		/**
		 * Matches 11 digits: a leading 1, then one of 3 to 9, then nine more digits, so a number
		 * starting with 12 fails. The pattern has no anchors: String.matches requires the whole
		 * input to match, while a Matcher.find search would accept a longer string that contains a
		 * match.
		 */
		public static final String PHONE = "1[3456789]\\d{9}";
	}
	
	/**
	 * Order status codes. Unlike OrderStep, these do not form a sequence, and 20 here means
	 * finished, not fetch.
	 */
	public static class OrderStatus{
		public static final int ORDER_STATUES_FINISHED=20;
		public static final int ORDER_STATUES_USER_CANCEL=40;
		public static final int ORDER_STATUES_SYSTEM_CANCEL=60;
		public static final int ORDER_STATUES_UNKOWN=99;
	}
	
	/**
	 * Steps rise by 10 from 20 to 80 in processing order. App builds one icon entry per value,
	 * keyed by its decimal string (e.g. "50"), so a new step also needs entries in both of App's
	 * tables.
	 */
	public static class OrderStep{
		public static final int ORDER_STEP_FETCH_CLOTHES = 20;
		public static final int ORDER_STEP_TRANSPORT_CLOTHES = 30;
		public static final int ORDER_STEP_STORED_CLOTHES = 40;
		public static final int ORDER_STEP_WASH_CHOTHES = 50;
		public static final int ORDER_STEP_UNSTORED_CHOSTHES = 60;
		public static final int ORDER_STEP_SEND_CHOTHES = 70;
		public static final int ORDER_STEP_FINISHED = 80;
	}
	
	/**
	 * Coupon states numbered 0 to 4. STATUS_INIT is 0, the default value of an int field that was
	 * never set.
	 */
	public static class CouponStatus{
		public static final int STATUS_INIT = 0;
		public static final int STATUS_AVAILABLE = 1;
		public static final int STATUS_UNAVAIL = 2;
		public static final int STATUS_USED = 3;
		public static final int STATUS_OYERDUE = 4;
	}
}
