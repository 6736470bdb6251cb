/*
 * Runs the app's main screen on top of MenuActivity's sliding menu, showing either an idle centre
 * image or the progress of the user's latest order. A refresh broadcast is sent on each resume and
 * whenever an active network becomes available. RefreshReceiver answers it by starting
 * RecentlyOrderDetailTask, and QueryBalanceTask runs on the same network event. Background tasks
 * never touch views: they post messages to refreshHandler, which updates the screen on the main
 * thread. A marketing query at start, or on the hong-bao broadcast, may open HongBaoDialog, whose
 * callback opens MarketingActivity.
 */
package com.telmenix.wash.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmenix.wash.R;
import com.telmenix.wash.dialog.HongBaoDialog;
import com.telmenix.wash.helper.ApkUpdateHelper2;
import com.telmenix.wash.helper.JsonHelper;
import com.telmenix.wash.model.Banlance;
import com.telmenix.wash.model.MarketingInfo;
import com.telmenix.wash.model.Order;
import com.telmenix.wash.req.QueryBalanceReq;
import com.telmenix.wash.req.QueryMarketingReq;
import com.telmenix.wash.req.QueryRecentlyOrderDetailReq;
import com.telmenix.wash.rsp.QueryBalanceRsp;
import com.telmenix.wash.rsp.QueryMarketingRsp;
import com.telmenix.wash.rsp.QueryRecentlyOrderDetailRsp;
import com.telmenix.wash.shpref.SettingsInfo;
import com.telmenix.wash.util.StringUtil;
import com.umeng.message.UmengRegistrar;

/**
 * Implements GetHongbaoListener so HongBaoDialog can report back into getHongbao.
 */
public class MainActivity extends MenuActivity implements View.OnClickListener, HongBaoDialog.GetHongbaoListener {

    /**
     * MenuActivity keeps this layout id and calls setContentView with it in its own onCreate, so
     * views can only be looked up after super.onCreate returns.
     */
    public MainActivity() {
        super(R.layout.activity_main);

    }

    LocalBroadcastManager broadcastMgr;
    ApkUpdateHelper2 updateHelper;
    /**
     * Both local receivers are created once here so the same instances registered in initData can
     * be unregistered in onDestroy.
     */
    RefreshReceiver refreshReceiver = new RefreshReceiver();
    RefreshHongBaoReceiver hongBaoReceiver = new RefreshHongBaoReceiver();
    /** 顶层的菜单按钮 */
    ImageView mainMenu;
    /** 最上排的服务按钮 */
    ImageView mainService;
    /** 最顶层的价格按钮 */
    ImageView mainPrice;
    /** 最上下单后的订单进度 */
    FrameLayout orderStepFrame;
    /** 开始时中间动画 */
    ImageView mainCenterImage;
    /** 订单进度图片 */
    ImageView mainOrderStepImage;
    /** 订单进度文本 */
    TextView mainStepText;
    SettingsInfo settings;
    /** 当前订单 */
    Order currentOrder;
    /**
     * Main-thread handler that receives every result from the background tasks; it is created in
     * onCreate before the first task is started.
     */
    Handler refreshHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        this.findMyViews();
        this.initViews();
        updateHelper.check();
        this.refreshHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Drops messages that arrive after the activity has begun finishing, so late task
                // results neither change views nor open a dialog.
                if (getActivity().isFinishing()) {
                    return;
                }
                switch (msg.what) {
                // Polls every 100 ms until Umeng returns a non-empty registration id, then stops
                // rescheduling; an id already found in initData ends the loop at once.
                case Const.Message.MSG_UPLOAD_DEVICE_TOKEN:// 获取设备号，取不到时稍后重试
                    if (StringUtil.isEmpty(deviceToken)) {
                        deviceToken = UmengRegistrar.getRegistrationId(MainActivity.this);
                        if (StringUtil.isEmpty(deviceToken)) {
                            this.sendMessageDelayed(this.obtainMessage(Const.Message.MSG_UPLOAD_DEVICE_TOKEN), 100);
                        }
                    }
                    break;
                case Const.Message.MSG_REFRESH_MAIN_ORDER_STEP:
                    Order order = (Order) msg.obj;
                    refreshOrder(order);
                    break;
                case Const.Message.MSG_SHOW_MAIN_CENTER:
                    showCenter();
                    break;
                // Passes the balance amount to other components as a local broadcast with the
                // refresh_yue flag set, rather than updating any view here.
                case Const.Message.MSG_GET_BANLANCE_SUCC:// 刷新菜单中的余额
                    Banlance banlance = (Banlance) msg.obj;
                    Intent intent = new Intent("com.telmenix.wash.refresh_menu");
                    intent.putExtra("refresh_yue", true);
                    intent.putExtra("banlance", banlance.getAmount());
                    broadcastMgr.sendBroadcast(intent);
                    break;
                // A failed order lookup puts the screen back in the idle centre state; the error
                // text in msg.obj is not shown.
                case Const.Message.MSG_GET_DATA_FAIL:
                    showCenter();
                    break;
                case Const.Message.MSG_HAVE_ACTIVITY:// 获取营销活动
                    MarketingInfo marketing = (MarketingInfo) msg.obj;

                    // The dialog opens only for non-null data whose canGetCoupon equals 1; any
                    // other value shows nothing.
                    if (marketing != null && marketing.getCanGetCoupon() == 1) {
                        HongBaoDialog hongBaoDialog = new HongBaoDialog(MainActivity.this, marketing.getMarketingUrl(),
                                marketing.getMarketingId()).builder();
                        hongBaoDialog.setGetHongbaoListener(MainActivity.this);
                        hongBaoDialog.show();
                    }
                    break;
                // Stops the AnimationDrawable carried in msg.obj; a null object is ignored.
                case Const.Message.MSG_CLEAR_ANI:// 停止动画
                    AnimationDrawable ani = (AnimationDrawable) msg.obj;
                    if (ani != null) {
                        ani.stop();
                        System.gc();
                    }
                    break;
                }
            }

        };
        // Starts the token polling loop; it ends after one pass if initData already got a token.
        refreshHandler.obtainMessage(Const.Message.MSG_UPLOAD_DEVICE_TOKEN).sendToTarget();
        // Asks once at startup whether a marketing offer is available; RefreshHongBaoReceiver can
        // repeat the query later.
        new QueryMarketingTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Must run after super.onCreate, because it needs the application context, and before any
     * receiver fires. It registers two local receivers and one system connectivity receiver, and
     * onDestroy undoes each of them.
     */
    private void initData() {
        updateHelper = new ApkUpdateHelper2(this);
        settings = SettingsInfo.getInstance(this);
        broadcastMgr = LocalBroadcastManager.getInstance(this);
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        broadcastMgr.registerReceiver(refreshReceiver, new IntentFilter(Const.Filter.ORDER_REFRESH_FILTER));
        broadcastMgr.registerReceiver(hongBaoReceiver, new IntentFilter(Const.Filter.FETCH_HONG_BAO));
        registerNetworkStateListener();
        deviceToken = UmengRegistrar.getRegistrationId(this);

    }

    private void findMyViews() {
        mainMenu = (ImageView) findViewById(R.id.iv_main_menu);
        mainService = (ImageView) findViewById(R.id.iv_main_service);
        mainPrice = (ImageView) findViewById(R.id.iv_main_price);
        orderStepFrame = (FrameLayout) findViewById(R.id.fl_order_step);
        mainCenterImage = (ImageView) findViewById(R.id.iv_main_center);
        mainOrderStepImage = (ImageView) findViewById(R.id.iv_main_order_step);
        mainStepText = (TextView) findViewById(R.id.tv_main_step);
    }

    private void initViews() {
        mainMenu.setOnClickListener(this);
        mainService.setOnClickListener(this);
        mainPrice.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Compares view identity, so only the three views wired in initViews lead anywhere.
        if (v == mainMenu) {
            getMenu().toggle();
        } else if (v == mainService) {
            Intent intent = new Intent(this, DoOrderActivity.class);
            // CLEAR_TOP reuses an existing DoOrderActivity in the task and drops the activities
            // above it, instead of stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (v == mainPrice) {
            Intent intent = new Intent(this, PriceSelectActivity4.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the registrations made in initData.
        broadcastMgr.unregisterReceiver(refreshReceiver);
        broadcastMgr.unregisterReceiver(hongBaoReceiver);
        unregisterNetworkStateListener();

    }

    /**
     * Ignores a null order and any step at or above ORDER_STEP_FINISHED, leaving the display as it
     * was. The step picture is redrawn when there is no current order, when the order number
     * differs, or when the number matches but the step changed. For example, order A at step 2
     * followed by A at step 2 only refreshes the text, while A at step 3 calls startAni(3).
     * currentOrder is replaced only by unfinished orders.
     */
    private void refreshOrder(Order order) {
        if (order != null) {
            int step = order.getOrderStep();
            Log.e("---------------", "step:" + step);
            if (step < Const.OrderStep.ORDER_STEP_FINISHED) {
                if (!StringUtil.isEmpty(order.getOrderStepDesc()))
                    this.mainStepText.setText(order.getOrderStepDesc());
                if (currentOrder == null) {
                    startAni(step);
                } else {
                    if (!currentOrder.getOrderNumber().equals(order.getOrderNumber())) {
                        startAni(step);
                    } else {
                        if (currentOrder.getOrderNumber().equals(order.getOrderNumber())) {// 订单编号相等
                            if (currentOrder.getOrderStep() != order.getOrderStep()) {
                                startAni(step);
                            }
                        }
                    }
                }
                currentOrder = order;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen triggers RefreshReceiver, so the latest order is fetched
        // again.
        broadcastMgr.sendBroadcast(new Intent(Const.Filter.ORDER_REFRESH_FILTER));
    }

    /**
     * @param step
     */
    private void startAni(int step) {
        // Swaps the idle centre image for the order-step frame, then sets the picture that the App
        // map holds under the step as a decimal string (step 3 uses key "3").
        this.mainCenterImage.setVisibility(View.INVISIBLE);
        this.orderStepFrame.setVisibility(View.VISIBLE);
        this.mainOrderStepImage.setBackgroundResource(app.getOrderStatusMapNew().get("" + step));
    }

    private void showCenter() {
        this.mainCenterImage.setVisibility(View.VISIBLE);
        this.orderStepFrame.setVisibility(View.INVISIBLE);
    }

    @Override
    public void getHongbao(String url, String marketId) {
        this.startMarketActivity();

    }

    /**
     * @param url
     * @param marketId
     * @param title
     */
    private void startWebActivity(String url, String marketId, String title) {
        // Sends title, marketId and url as string extras under those keys for WebActivity to read.
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("marketId", marketId);
        intent.putExtra("url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void startMarketActivity() {
        Intent intent = new Intent(this.getActivity(), MarketingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void registerNetworkStateListener() {
        IntentFilter mNetWorkStateIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(mNetworkReceiver, mNetWorkStateIntentFilter);
    }

    private void unregisterNetworkStateListener() {
        this.unregisterReceiver(mNetworkReceiver);
    }

    ConnectivityManager connectivityManager;
    String deviceToken;
    /**
     * When connectivity changes and an active network reports available, refreshes both the latest
     * order and the balance. A null NetworkInfo, meaning no active network, does nothing.
     */
    BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                NetworkInfo mNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (mNetworkInfo != null) {
                    if (mNetworkInfo.isAvailable()) {
                        broadcastMgr.sendBroadcast(new Intent(Const.Filter.ORDER_REFRESH_FILTER));
                        new QueryBalanceTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }

            }
        }
    };

    // ---------------------------InnerClass---------------------------//
    class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Requests the order only when a user id is stored; without one the screen keeps
            // whatever it shows.
            if (!StringUtil.isEmpty(settings.getUserId())) {
                new RecentlyOrderDetailTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    class RefreshHongBaoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            new QueryMarketingTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    class RecentlyOrderDetailTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Runs on a pool thread and reports only through messages. No response sends a
            // failure, success without data shows the centre image, success with data sends the
            // order, and a server failure sends its message.
            String jsonRes = QueryRecentlyOrderDetailReq.commit(settings.getUserId());
            Log.e("-----------------", "order:" + jsonRes);
            if (jsonRes == null) {
                refreshHandler.obtainMessage(Const.Message.MSG_GET_DATA_FAIL, getResources().getString(R.string.msg_request_fail)).sendToTarget();
            } else {
                QueryRecentlyOrderDetailRsp rsp = JsonHelper.jsonToObject(jsonRes,
                        QueryRecentlyOrderDetailRsp.class);
                if (rsp.isSuccFlag()) {
                    if (rsp.getData() == null) {
                        refreshHandler.obtainMessage(Const.Message.MSG_SHOW_MAIN_CENTER).sendToTarget();
                    } else {
                        refreshHandler.obtainMessage(Const.Message.MSG_REFRESH_MAIN_ORDER_STEP, rsp.getData().getOrderSimpleVo()).sendToTarget();
                    }
                } else {
                    refreshHandler.obtainMessage(Const.Message.MSG_GET_DATA_FAIL, rsp.getMsg()).sendToTarget();
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            refreshHandler.obtainMessage(Const.Message.MSG_HIDE_WAITING_PROMPT).sendToTarget();
        }

    }

    class QueryBalanceTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            // Looks up the balance by the stored phone number; a missing response or an
            // unsuccessful one posts nothing.
            String jsonRsp = QueryBalanceReq.commit(settings.getUserPhone());
            if (jsonRsp != null) {
                QueryBalanceRsp rsp = JsonHelper.jsonToObject(jsonRsp, QueryBalanceRsp.class);
                if (rsp.isSuccFlag()) {
                    refreshHandler.obtainMessage(Const.Message.MSG_GET_BANLANCE_SUCC, rsp.getData()).sendToTarget();
                }

            }
            return null;
        }

    }

    class QueryMarketingTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            // Posts the data only on success, and that data may be null, which the
            // MSG_HAVE_ACTIVITY branch checks for.
            String jsonRes = QueryMarketingReq.commit(settings.getUserPhone());
            if (jsonRes != null) {
                QueryMarketingRsp resp = JsonHelper.jsonToObject(jsonRes, QueryMarketingRsp.class);
                if (resp.isSuccFlag()) {
                    refreshHandler.obtainMessage(Const.Message.MSG_HAVE_ACTIVITY, resp.getData()).sendToTarget();
                }
            }

            return null;
        }

    }
}
