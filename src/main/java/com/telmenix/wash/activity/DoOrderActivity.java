/*
 * Places a pickup order. The address comes from a one-shot location fix, the address picker or
 * typing. The pickup time is chosen on three wheels (day, hour, quarter of an hour). onCreate must
 * run initData before the view setup, because the wheels read the arrays it loads and the address
 * text watcher calls the locator it creates. Pressing OK on the time panel is the only way
 * dateUpload gets set, and checkOrder requires it before fetchInfo and DoOrderTask submit the
 * order. The background task reports back only through handler messages, which handlerMessage
 * turns into dialog, toast and navigation steps.
 */
package com.telmenix.wash.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.telmenix.wash.R;
import com.telmenix.wash.dialog.LoadingDialog;
import com.telmenix.wash.helper.DateHelper;
import com.telmenix.wash.helper.JsonHelper;
import com.telmenix.wash.location.MyLocation;
import com.telmenix.wash.model.OrderUpload;
import com.telmenix.wash.req.OneKeyOrderReq;
import com.telmenix.wash.rsp.OneKeyOrderRsp;
import com.telmenix.wash.shpref.SettingsInfo;
import com.telmenix.wash.util.StringUtil;
import com.telmenix.wash.view.wheelview.ArrayWheelAdapter;
import com.telmenix.wash.view.wheelview.OnWheelChangedListener;
import com.telmenix.wash.view.wheelview.WheelView;

import java.util.Arrays;

/**
 * Receives both location callbacks and every click in the screen, so onReceiveLocation and onClick
 * share the address field, the locator and the selection fields below.
 */
public class DoOrderActivity extends BaseActivity implements BDLocationListener, View.OnClickListener{
    TextView titleTv;
    EditText locationEt;
    Button orderConfirmBtn;

    /**
     * One instance is reused for every submission; fetchInfo overwrites its user, phone, address
     * and time just before each DoOrderTask.
     */
    OrderUpload orderUpload;
    SettingsInfo settings;
    LocalBroadcastManager broadcastMgr;
    MyLocation myLocation;

    TextView fetchTimeBtn;
    ImageView selectedAddrImage;

    LoadingDialog operationWaitingDialog;
    LinearLayout bottomDialogLay;
    WheelView dateWheel, timewheel, secWheel;
    OnWheelChangedListener listener;
    TextView okBtn,cancelBtn;
    /**
     * dates and secs stay fixed after initData, while hours is replaced whenever the day changes,
     * so an hour index is only valid against the current hours array.
     */
    String[] dates, hours, secs;
    /**
     * Current wheel selections as display strings, for example "今天", "14点" and "30分". The OK
     * handler strips each last character to get numbers.
     */
    String date, hour, sec;

    /**
     * dateUpload stays null until OK is accepted on the time panel. addrUpload is filled by
     * checkOrder from the trimmed address field.
     */
    String dateUpload, addrUpload;
    /**
     * Matched against the selected day string to decide whether the hour list must be trimmed to
     * the current clock.
     */
    String today = "今天";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initData creates myLocation and the arrays that findMyViews and
        // initMyViews rely on.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_do_order);
        initData();
        findMyViews();
        initMyViews();
    }

    private void findMyViews(){
        titleTv = (TextView)findViewById(R.id.tv_common_title);
        locationEt = (EditText)findViewById(R.id.et_location);
        orderConfirmBtn = (Button)findViewById(R.id.btn_order_confirm);
        fetchTimeBtn=(TextView)findViewById(R.id.btn_fetch_time);
        fetchTimeBtn.setOnClickListener(this);
        selectedAddrImage=(ImageView)findViewById(R.id.iv_select_addr);
        selectedAddrImage.setOnClickListener(this);

        bottomDialogLay = (LinearLayout)findViewById(R.id.botton_dialog);
    }

    private void initMyViews(){
        titleTv.setText(getResources().getString(R.string.tv_title_do_order));
        locationEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Once the user has entered any non-blank address, the locator is stopped so that
                // text is the address in use. setText from a location fix also passes through
                // here.
                if (!StringUtil.isEmpty(s.toString().trim())){
                    locationEt.setHint("");
                    myLocation.stop();
                }
            }
        });

        dateWheel = (WheelView)findViewById(R.id.date_wheel);
        timewheel=(WheelView)findViewById(R.id.time_wheel);
        secWheel=(WheelView)findViewById(R.id.sec_wheel);
        okBtn=(TextView)findViewById(R.id.btn_date_ok);
        cancelBtn=(TextView)findViewById(R.id.btn_date_cancel);
        okBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        orderConfirmBtn.setOnClickListener(this);
        // One listener serves all three wheels and tells them apart by identity. A day change
        // rebuilds the hour wheel's adapter, while the hour and minute wheels only copy their
        // picked entry.
        listener = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if(wheel == dateWheel){
                    date = dates[newValue];
                    // Today's hour list is trimmed to the clock (the first entry of
                    // R.array.recent_dates must equal the literal); every other day gets all hours.
                    if (date.equals(today)){
                        generateHours();
                        timewheel.setViewAdapter(new DatasAdapter(DoOrderActivity.this, hours, -1));
                    }
                    else {
                        hours = getResources().getStringArray(R.array.hours);
                        timewheel.setViewAdapter(new DatasAdapter(DoOrderActivity.this, hours, -1));
                    }
                    // the hour the time wheel now shows
                    hour = hours[timewheel.getCurrentItem()];
                }
                else if(wheel == timewheel){
                    hour = hours[newValue];
                }
                else if(wheel == secWheel){
                    sec = secs[newValue];
                }
            }
        };

        // The day wheel starts on its first entry, so the hour wheel is built from today's trimmed
        // list. hour is re-read here because generateHours may have dropped entries that
        // initData's hours[0] pointed at.
        dateWheel.setViewAdapter(new DatasAdapter(this, dates, -1));
        dateWheel.addChangingListener(listener);
        generateHours();
        date = dates[0];
        hour = hours[0];
        sec = secs[0];
        timewheel.setViewAdapter(new DatasAdapter(this, hours, -1));
        timewheel.addChangingListener(listener);
        secWheel.setViewAdapter(new DatasAdapter(this, secs, -1));
        secWheel.addChangingListener(listener);
    }

    /**
     * Drops hours that have already passed today. For a current hour h from 10 to 20 it removes
     * the first h-9 entries; for example, at 14 the copy starts at index 5. At 21 only "21点" is
     * left, and at any other hour the full list is kept.
     */
    private void generateHours(){
        hours = getResources().getStringArray(R.array.hours);
        if (DateHelper.getCurrentHour() == 10){
            hours = Arrays.copyOfRange(hours, 1, hours.length);
        }
        else if (DateHelper.getCurrentHour() == 11){
            hours = Arrays.copyOfRange(hours, 2, hours.length);
        }
        else if (DateHelper.getCurrentHour() == 12){
            hours = Arrays.copyOfRange(hours, 3, hours.length);
        }
        else if (DateHelper.getCurrentHour() == 13){
            hours = Arrays.copyOfRange(hours, 4, hours.length);
        }
        else if (DateHelper.getCurrentHour() == 14){
            hours = Arrays.copyOfRange(hours, 5, hours.length);
        }
        else if (DateHelper.getCurrentHour() == 15){
            hours = Arrays.copyOfRange(hours, 6, hours.length);
        }
        else if (DateHelper.getCurrentHour() == 16){
            hours = Arrays.copyOfRange(hours, 7, hours.length);
        }
        else if (DateHelper.getCurrentHour() == 17){
            hours = Arrays.copyOfRange(hours, 8, hours.length);
        }
        else if (DateHelper.getCurrentHour() == 18){
            hours = Arrays.copyOfRange(hours, 9, hours.length);
        }
        else if (DateHelper.getCurrentHour() == 19){
            hours = Arrays.copyOfRange(hours, 10, hours.length);
        }
        else if (DateHelper.getCurrentHour() == 20){
            hours = Arrays.copyOfRange(hours, 11, hours.length);
        }
        else if (DateHelper.getCurrentHour() == 21){
            hours = new String[]{"21点"};
        }
    }
    /**
     * Loads the wheel data and shared helpers, and starts the locator, whose result arrives in
     * onReceiveLocation.
     */
    private void initData(){
        dates = getResources().getStringArray(R.array.recent_dates);
        hours = getResources().getStringArray(R.array.hours);
        // Each entry ends in a one-character suffix that onClick strips before parsing, and
        // parseDate treats "00分" specially.
        secs = new String[]{"00分", "15分", "30分", "45分"};
        settings = SettingsInfo.getInstance(this);
        broadcastMgr = LocalBroadcastManager.getInstance(this);
        myLocation = new MyLocation(this, this);
        myLocation.start();
        date = dates[0];
        hour = hours[0];

        orderUpload = new OrderUpload();
        operationWaitingDialog = new LoadingDialog(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (operationWaitingDialog != null){
            operationWaitingDialog.cancel();
        }
    }

    @Override
    protected void handlerMessage(Message msg) {
        switch (msg.what){
            // Any dialog already showing is cancelled before a new one is created with the posted
            // prompt text.
            case Const.Message.MSG_SHOW_OPERATION_WAINTING_DIALOG:
                String prompt = (String)msg.obj;
                if (operationWaitingDialog != null){
                    operationWaitingDialog.cancel();
                }
                operationWaitingDialog = new LoadingDialog(this, prompt);
                operationWaitingDialog.show();
                break;
            case Const.Message.MSG_HIDE_OPERATION_WAINTING_DIALOG:
                operationWaitingDialog.cancel();
                break;
            case Const.Message.MSG_DO_ORDER_SUCC:
                // On success, listeners are told to refresh orders, the order detail screen is
                // opened and this screen finishes.
                broadcastMgr.sendBroadcast(new Intent(Const.Filter.ORDER_REFRESH_FILTER));
                Intent intent = new Intent(this, RecentOrderDetailActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.do_order_succ), Toast.LENGTH_LONG).show();
                finish();
                break;
            case Const.Message.MSG_DO_ORDER_FAIL:
                // The empty-string concatenation turns a null failure message into the text "null"
                // rather than throwing.
                Toast.makeText(getApplicationContext(), ""+msg.obj, Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (operationWaitingDialog != null){
            operationWaitingDialog.cancel();
        }
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        int locType = location.getLocType();
        if (locType == BDLocation.TypeNetWorkLocation || locType == BDLocation.TypeGpsLocation){
            String addr = location.getAddrStr();
            if (StringUtil.isEmpty(addr)){
                addr = getResources().getString(R.string.unknow_addr);
            }
            locationEt.setText(addr);
        }
        else {
            Toast.makeText(getApplicationContext(), "定位失败", Toast.LENGTH_LONG).show();
            locationEt.setHint("您可以选择或者填写地址");
        }
        myLocation.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myLocation.stop();
        myLocation.unregisterListner();
    }

    @Override
    public void onClick(View v) {
        // Unregistered users are sent to registration instead. Otherwise the order is submitted
        // only when checkOrder passes, on the thread pool executor.
        if (v == orderConfirmBtn){
            if (!settings.isRegister()){
                Intent intent = new Intent(this, RegisterActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            else {
                boolean isLegal = checkOrder();
                if (isLegal){
                    new DoOrderTask(fetchInfo()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
        else if(v == fetchTimeBtn){
            // Only reveals the time panel. The wheels keep their last selection between openings.
            if(!bottomDialogLay.isShown()){
                bottomDialogLay.setVisibility(View.VISIBLE);
            }
        }
        else if(v ==selectedAddrImage){
            startAddrSelectActivity();
        }
        else if(v == cancelBtn){
            bottomDialogLay.setVisibility(View.GONE);
        }
        else if(v== okBtn){
            // Only today's slots are compared with the clock. For example, at 14:20, "14点" with
            // "15分" gives 14 == 14 and 15 <= 20, so it is rejected, while "30分" is accepted.
            if (date.equals(today)){
                int selectHour = Integer.parseInt(hour.substring(0, hour.length()-1));
                int selectSec = Integer.parseInt(sec.substring(0, sec.length()-1));
                // A slot for today is rejected when it is not after the current time.
                if (selectHour < DateHelper.getCurrentHour() || (selectHour == DateHelper.getCurrentHour()
                        && selectSec <= DateHelper.getCurrentMM())){
                    Toast.makeText(this, "你选择的取件时间不能小于当前时间", Toast.LENGTH_LONG).show();
                    return;
                }
            }
            // Builds the shown text and, as a side effect, sets dateUpload. Cancel hides the panel
            // without touching either.
            fetchTimeBtn.setText(parseDate(date+":"+hour+":"+sec));
            bottomDialogLay.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Checks the time first, then the address, so only one toast shows. It also stores the trimmed
     * address in addrUpload, which fetchInfo reads, so it must run before fetchInfo.
     */
    private boolean checkOrder(){
        boolean isLegal = false;
        if (StringUtil.isEmpty(dateUpload)){
            Toast.makeText(getApplicationContext(), "您还没有填写收取衣服的时间", Toast.LENGTH_LONG).show();
        }
        else {
            addrUpload = locationEt.getText().toString().trim();
            if (addrUpload.isEmpty()){
                Toast.makeText(getApplicationContext(), "您还没有填写您的地址", Toast.LENGTH_LONG).show();
            }
            else {
                isLegal = true;
            }
        }
        return isLegal;
    }
    /**
     * Unregistered users are redirected to registration before they can pick a saved address.
     */
    private void startAddrSelectActivity(){
        if (!settings.isRegister()){
            startRegisterActivity();
        }
        else {
            Intent intent = new Intent(this, AddrManagerActivity.class);
            // REQUEST_ADDR is the one onActivityResult reads the chosen "addr" from.
            intent.putExtra("Operation", Const.Operation.SELECT_ADDR);
            startActivityForResult(intent, Const.RequestCode.REQUEST_ADDR);
        }
    }

    private void startRegisterActivity(){
        Intent i = new Intent(getInstance(), RegisterActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * Passes the order's current remark to the remark screen and waits for a result under
     * REQUEST_ODER_REMARK.
     */
    private void startOrderRemarkActivity(){
        Intent i = new Intent(getInstance(), OrderRemarkActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("remark", orderUpload.getUserRemark());
        startActivityForResult(i, Const.RequestCode.REQUEST_ODER_REMARK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Const.RequestCode.REQUEST_ADDR && resultCode == RESULT_OK){
            myLocation.stop();
            String addr = data.getStringExtra("addr");
            locationEt.setText(addr);
        }

    }

    /**
     * Expects "day:hour:minute" as joined by onClick. For "今天:14点:30分", the display text becomes
     * getDate("今天") + "  14点:30分", then a tab and the fetch-clothes string. dateUpload becomes
     * getDate("今天") + "  14:30", because each suffix is cut off.
     */
    private String parseDate(String date){
        String[] datas = date.split(":");
        String result = "";
            // The first element always equals datas[0], so this loop adds only the day's date once
            // and stops.
            for (String d: datas){
                if (d.equals(datas[0])){
                    result += getDate(datas[0]);
                    break;
                }
            }
        // For a whole hour, such as "14点" with "00分", the display keeps just "  14点". The upload
        // string becomes "  14:00" after the hour suffix is replaced with ":00".
        if (datas[2].equals("00分")){
           result += ("  "+datas[1]);
           dateUpload = result;
           dateUpload = dateUpload.substring(0, dateUpload.length()-1);
           dateUpload += ":00";
        }
        else{
            result += ("  "+datas[1]) ;
            dateUpload = result;
            dateUpload = dateUpload.substring(0, dateUpload.length()-1);
            result += (":"+datas[2]);
            dateUpload += (":"+datas[2]);
            dateUpload = dateUpload.substring(0, dateUpload.length()-1);
        }
        Log.e("------------", "date upload:"+dateUpload);
        result += "\t";
        result += getResources().getString(R.string.fetch_clothes);
        return result;
    }

    /**
     * Maps the first four entries of the recent-dates array to the DateHelper date for that day.
     * Any other entry yields null.
     */
    private String getDate(String date){
         return date.equals(dates[0]) ? DateHelper.getTodayDate() :
                date.equals(dates[1]) ? DateHelper.getTomorrowDate() :
                        date.equals(dates[2]) ? DateHelper.getOneAfterTomorrowDate():
                                date.equals(dates[3]) ? DateHelper.getTwoAfterTomorrowDate():null;

    }

    /**
     * Relies on checkOrder having set addrUpload and on dateUpload holding the "date  HH:MM" form
     * built by parseDate.
     */
    private OrderUpload fetchInfo(){
        orderUpload.setUserId(settings.getUserId());
        orderUpload.setMpNo(settings.getUserPhone());
        orderUpload.setAddress(addrUpload);
        orderUpload.setExpectTime(DateHelper.getUploadDate(dateUpload));

        return orderUpload;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Wheel adapter with 18-size sans-serif text. getItem records the index in currentItem before
     * delegating, and configureTextView compares it with currentValue; every adapter in this
     * activity is built with -1.
     */
    class DatasAdapter extends ArrayWheelAdapter<String> {
        int currentItem, currentValue;
        public DatasAdapter(Context context, String[] items,int currentValue) {
            super(context, items);
            this.currentValue = currentValue;
            setTextSize(18);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            if (currentItem == currentValue) {
                view.setTextColor(0xFFFFFF);
            }
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }

    }

    /**
     * Submits the order off the main thread. All three stages post handler messages instead of
     * touching views directly.
     */
    class DoOrderTask extends AsyncTask<Void, Void, Void>{
        OrderUpload order;
        public DoOrderTask(OrderUpload order){
            this.order = order;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getHandler().obtainMessage(Const.Message.MSG_SHOW_OPERATION_WAINTING_DIALOG, "正在为您下单...").sendToTarget();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String jsonRsp = OneKeyOrderReq.commit(order.getUserId(), order.getMpNo(), order.getAddress(),
                    order.getExpectTime(), order.getUserRemark());
            // A null response is reported as a network failure, without being parsed.
            if (jsonRsp == null){
                getHandler().obtainMessage(Const.Message.MSG_DO_ORDER_FAIL, "因为网络原因，下单失败").sendToTarget();
            }
            else {
                OneKeyOrderRsp rsp = JsonHelper.jsonToObject(jsonRsp, OneKeyOrderRsp.class);
                // The server's success flag chooses between the success message, which carries the
                // response data, and a failure message with the server's text.
                if (rsp.isSuccFlag()){
                    getHandler().obtainMessage(Const.Message.MSG_DO_ORDER_SUCC, rsp.getData()).sendToTarget();
                }
                else {
                    getHandler().obtainMessage(Const.Message.MSG_DO_ORDER_FAIL, rsp.getMsg()).sendToTarget();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Hides the dialog after the success or failure message has been queued, so the hide
            // is handled after that outcome.
            getHandler().obtainMessage(Const.Message.MSG_HIDE_OPERATION_WAINTING_DIALOG).sendToTarget();
        }
    }

}
