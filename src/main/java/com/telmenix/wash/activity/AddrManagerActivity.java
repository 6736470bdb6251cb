/*
 * Shows the signed-in user's saved addresses in a swipeable list and lets the user add, edit or
 * delete them, or, when opened in selection mode, hands one address back to the calling screen.
 * Clicks, swipe-menu taps and dialog OK callbacks all post handler messages, and handlerMessage
 * either opens a dialog or starts an AsyncTask. Each task posts its outcome back as another
 * message, which updates the layouts or shows a toast. Every successful write starts
 * GetUserAddressAllTask again, so the list always shows the server's copy rather than a local
 * edit. The views must be found before the list is set up and before the first load posts results
 * that touch them.
 */
package com.telmenix.wash.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmenix.wash.R;
import com.telmenix.wash.dialog.AddAddressDialog;
import com.telmenix.wash.dialog.DeleteAddressDialog;
import com.telmenix.wash.dialog.LoadingDialog;
import com.telmenix.wash.dialog.UpdateAddressDialog;
import com.telmenix.wash.helper.JsonHelper;
import com.telmenix.wash.model.EditAddrInfo;
import com.telmenix.wash.model.MyAddr;
import com.telmenix.wash.req.AddUserAddressReq;
import com.telmenix.wash.req.DeleteUserAddressReq;
import com.telmenix.wash.req.GetUserAddressAllReq;
import com.telmenix.wash.req.UpdateUserAddressReq;
import com.telmenix.wash.rsp.AddUserAddressRsp;
import com.telmenix.wash.rsp.DeleteUserAddressRsp;
import com.telmenix.wash.rsp.GetUserAddressAllRsp;
import com.telmenix.wash.rsp.UpdateUserAddressRsp;
import com.telmenix.wash.shpref.SettingsInfo;
import com.telmenix.wash.swipelist.SwipeMenu;
import com.telmenix.wash.swipelist.SwipeMenuCreator;
import com.telmenix.wash.swipelist.SwipeMenuItem;
import com.telmenix.wash.swipelist.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves as the click listener for the title icon and the list rows, and as the OK listener for
 * all three address dialogs. Each of those callbacks forwards its work as a handler message.
 */
public class AddrManagerActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        AddAddressDialog.AddAddrOkBtnClickedListener,
        UpdateAddressDialog.EditAddrOkBtnClickedListener,
        DeleteAddressDialog.DelAddrOkBtnClickedListener {

    TextView titleTv;
    ImageView addAddrIv;
    SwipeMenuListView addrList;
    MyAddrAdapter addrAdapter;
    /**
     * Empty list handed to the adapter in initList. After the first successful load the adapter
     * holds the server's list instead, so this field only backs the initial empty state.
     */
    List<MyAddr> data = new ArrayList<>();
    SettingsInfo settings;
    AddAddressDialog addAddressDialog;
    UpdateAddressDialog editAddressDialog;
    DeleteAddressDialog deleteAddressDialog;
    LoadingDialog operationWaitingDialog;


    RelativeLayout waitingLay;
    ImageView loadingImage;
    RelativeLayout networkExLay;
    RelativeLayout noAddrLay;
    LinearLayout contentContainer;

    /**
     * Swipe-menu item indexes. They match the order in which create adds the items: edit first
     * (0), then delete (1). Reordering those items in create requires swapping these values.
     */
    private static final int ITME_ADDR_UPDATE = 0;
    private static final int ITEM_ADDR_DEL = 1;
    // 说明 0 或1，0 表示普通的地址管理功能，1 表示本Activity只为其它Activity的地址选择提供服务
    int operation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addr_manager);
        // initData runs first because initMyViews and later messages expect the settings and the
        // dialogs to exist. findMyViews must come before initMyViews, which dereferences every
        // view field.
        initData();
        findMyViews();
        initMyViews();
        // Starts the first load only after initList has created the adapter, because
        // MSG_REQUEST_GET_USER_ADDR_ALL_SUCC calls addrAdapter.setData.
        new GetUserAddressAllTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void initMyViews() {
        titleTv.setText(getResources().getString(R.string.title_addr_manager));

        // The shared title bar's right icon is reused as the add button. onClick recognises it by
        // comparing the clicked view with this field.
        addAddrIv.setVisibility(View.VISIBLE);
        addAddrIv.setImageResource(R.drawable.icon_addr_add);
        addAddrIv.setOnClickListener(this);

        initList();
    }



    private void findMyViews() {
        titleTv = (TextView) findViewById(R.id.tv_common_title);
        addAddrIv = (ImageView) findViewById(R.id.iv_icon_right);
        addrList = (SwipeMenuListView) findViewById(R.id.list_addr);
        waitingLay = (RelativeLayout) findViewById(R.id.waiting_lay);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        networkExLay = (RelativeLayout) findViewById(R.id.rl_network_ex);
        noAddrLay = (RelativeLayout) findViewById(R.id.rl_no_addr);
        contentContainer = (LinearLayout) findViewById(R.id.ll_content);


    }

    private void initData() {
        // Callers that want an address picked pass Const.Operation.SELECT_ADDR under this key and
        // receive the result through setResult in onItemClick.
        operation = getIntent().getIntExtra("Operation", 0);

        // The add dialog is built once and reused for every add. The edit and delete dialogs are
        // rebuilt on each use because they carry the chosen item's data.
        addAddressDialog = new AddAddressDialog(AddrManagerActivity.this).builder();
        addAddressDialog.setAddOkClickedListener(AddrManagerActivity.this);

        settings = SettingsInfo.getInstance(AddrManagerActivity.this);

        // Created without a prompt here so that MSG_HIDE_OPERATION_WAINTING_DIALOG and onStop have
        // a non-null dialog to cancel even before any task has shown one.
        operationWaitingDialog = new LoadingDialog(AddrManagerActivity.this);



    }

    /**
     * Installs the swipe menu and the menu-tap routing, then attaches the adapter and the
     * row-click listener. Menu taps only post messages; the handler opens the matching dialog.
     */
    private void initList() {



        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Adds the edit item before the delete item, and that order determines the index later
            // passed to onMenuItemClick. Both items are 90 dp wide, converted through dp2px.
            @Override
            public void create(SwipeMenu menu) {
                // create "edit" item
                SwipeMenuItem editAddrItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                editAddrItem.setBackground(new ColorDrawable(Color.rgb(107, 206,
                        206)));
                // set item width
                editAddrItem.setWidth(dp2px(90));
                // set item title
                editAddrItem.setTitle(getResources().getString(R.string.add_edit));
                // set item title fontsize
                editAddrItem.setTitleSize(18);
                // set item title font color
                editAddrItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(editAddrItem);

                // create "delete" item
                SwipeMenuItem deleteAddrItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item width
                deleteAddrItem.setWidth(dp2px(90));
                // set item background
                deleteAddrItem.setBackground(new ColorDrawable(Color.rgb(201, 201,
                        206)));

                deleteAddrItem.setTitleColor(Color.WHITE);

                deleteAddrItem.setTitle(getResources().getString(R.string.addr_delete));
                deleteAddrItem.setTitleSize(18);
                menu.addMenuItem(deleteAddrItem);
            }
        };

        // set creator
        addrList.setMenuCreator(creator);

        // step 2. listener item click event
        addrList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Position indexes the adapter's current list, which after
                // MSG_REQUEST_GET_USER_ADDR_ALL_SUCC is the sorted server list rather than the
                // `data` field.
                MyAddr addr = (MyAddr) addrAdapter.getItem(position);
                // Index 0 opens the edit dialog pre-filled with the row's address, default flag
                // and id. Index 1 opens the delete confirmation for the row's id.
                switch (index) {
                    case ITME_ADDR_UPDATE:
                        // The id is copied into EditAddrInfo so that the edit dialog's OK callback
                        // can return it and EditUserAddrTask can send it with the update.
                        EditAddrInfo addrInfo = new EditAddrInfo(addr.getAddress(), addr.isDefaultFlag());
                        addrInfo.setId(addr.getId());
                        getHandler().obtainMessage(Const.Message.MSG_SHOW_EDIT_USER_ADDR_DIALOG,
                                addrInfo).sendToTarget();
                        break;
                    case ITEM_ADDR_DEL:
                        // delete
                        getHandler().obtainMessage(Const.Message.MSG_SHOW_DEl_USER_ADDR_DIAOLOG,
                                addr.getId()).sendToTarget();
                        break;
                }
                return false;
            }

        });



        // Sorts by MyAddr's natural ordering, the same ordering applied to every server list in
        // MSG_REQUEST_GET_USER_ADDR_ALL_SUCC.
        Collections.sort(data);
        addrAdapter = new MyAddrAdapter(AddrManagerActivity.this, data);
        addrList.setAdapter(addrAdapter);
        addrList.setOnItemClickListener(this);

    }

    @Override
    protected void handlerMessage(Message msg) {
        // Messages arrive both from UI callbacks and from the tasks' doInBackground. Every branch
        // either starts a task or changes views and dialogs.
        switch (msg.what) {

            // Sent by onAddOkBtnClick. It unpacks the dialog's text and default flag and starts
            // the network add.
            case Const.Message.MSG_REQUEST_ADD_USER_ADDR:
                EditAddrInfo addr = (EditAddrInfo)msg.obj;
                new AddUserAddrTask(addr.getAddr(), addr.isDefault()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            // After a successful add, the list is reloaded from the server instead of inserting
            // the new address locally.
            case Const.Message.MSG_REQUEST_ADD_USER_ADDR_SUCC:
                Toast.makeText(getApplicationContext(), "新增地址成功", Toast.LENGTH_LONG).show();
                new GetUserAddressAllTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case Const.Message.MSG_SHOW_ADD_ADDR_DIALOG:
                addAddressDialog.show();
                break;
            // showContent runs first so the list container is visible. For example, a reply with
            // three addresses is sorted and shown. An empty or null reply swaps in a fresh empty
            // list, so getCount returns 0, and then shows the no-address layout.
            case Const.Message.MSG_REQUEST_GET_USER_ADDR_ALL_SUCC:
                showContent();
                // Relies on the server's data field having been parsed into a List of MyAddr.
                List<MyAddr> addrs = (List<MyAddr>) msg.obj;
                if (addrs != null && addrs.size() > 0) {
                    Collections.sort(addrs);
                    addrAdapter.setData(addrs);
                    addrAdapter.notifyDataSetChanged();
                } else {
                    addrAdapter.setData(new ArrayList<MyAddr>());
                    addrAdapter.notifyDataSetChanged();
                    showNoAddr();
                }
                break;
            case Const.Message.MSG_REQUEST_DEL_USER_ADDR_SUCC:
                Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_LONG).show();
                new GetUserAddressAllTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case Const.Message.MSG_DEL_USER_ADDR:
                // The id arrives from onDelOkBtnClick, which returns the value the delete dialog
                // was built with.
                String id = (String) msg.obj;
                new DeleteUserAddressTask(id, settings.getUserId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case Const.Message.MSG_SHOW_DEl_USER_ADDR_DIAOLOG:
                // Cancels any earlier delete dialog before building a new one, so that only one is
                // open at a time.
                if (deleteAddressDialog != null)
                    deleteAddressDialog.cancel();
                // Concatenating with an empty string turns the id object into text. A null id
                // becomes the text "null".
                deleteAddressDialog = new DeleteAddressDialog(AddrManagerActivity.this, ""+msg.obj).builder();
                deleteAddressDialog.setDelOkClickedListener(AddrManagerActivity.this);
                deleteAddressDialog.show();
                break;
            // After a successful update, the list is reloaded the same way as after an add.
            case Const.Message.MSG_REQUEST_UPDATE_USER_ADDR_SUCC:
                Toast.makeText(getApplicationContext(), "修改地址成功", Toast.LENGTH_LONG).show();
                new GetUserAddressAllTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case Const.Message.MSG_REQUEST_EDIT_USER_ADDR:
                EditAddrInfo addrInfo = (EditAddrInfo) msg.obj;
                new EditUserAddrTask(addrInfo.getId(), addrInfo.getAddr(), addrInfo.isDefault()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            // Rebuilds the edit dialog for each edit so that it opens pre-filled with the chosen
            // row's values, after cancelling any earlier one.
            case Const.Message.MSG_SHOW_EDIT_USER_ADDR_DIALOG:
                EditAddrInfo editAddr = (EditAddrInfo) msg.obj;
                if (editAddressDialog != null)
                    editAddressDialog.cancel();
                editAddressDialog = new UpdateAddressDialog(
                        AddrManagerActivity.this, editAddr).builder();

                editAddressDialog
                        .setOkClickedListener(AddrManagerActivity.this);
                editAddressDialog.show();
                break;
            case Const.Message.MSG_SHOW_WAITING_PROMPT:
                showWaiting();
                break;
            case Const.Message.MSG_SHOW_NETWORK_EX:
                showNetworkEx();
                break;
            // The server answered but refused the request. The current list stays visible and the
            // server's message is shown as a toast. A missing message appears as "null".
            case Const.Message.MSG_GET_DATA_FAIL:
                showContent();
                Toast.makeText(getApplicationContext(), ""+msg.obj, Toast.LENGTH_LONG).show();
                break;
            case Const.Message.MSG_SHOW_OPERATION_WAINTING_DIALOG:
                String prompt = (String) msg.obj;
                if (operationWaitingDialog != null)
                    operationWaitingDialog.cancel();
                // The prompt is passed to the constructor, so each
                // MSG_SHOW_OPERATION_WAINTING_DIALOG builds a fresh dialog after cancelling the
                // previous one.
                operationWaitingDialog = new LoadingDialog(
                        AddrManagerActivity.this, prompt);
                operationWaitingDialog.show();
                break;
            // Cancels whichever instance was last assigned. That is either the prompt dialog from
            // the latest task or the placeholder created in initData.
            case Const.Message.MSG_HIDE_OPERATION_WAINTING_DIALOG:
                operationWaitingDialog.cancel();
                break;
            // The failure branches for update, add and delete each show the text the task put in
            // msg.obj. That text is either a fixed network-error message or the server's own
            // message.
            case Const.Message.MSG_UPDATE_USER_ADDR_FAIL:
                Toast.makeText(getApplicationContext(), ""+msg.obj, Toast.LENGTH_LONG).show();
                break;
            case Const.Message.MSG_ADD_USER_ADDR_FAIL:
                Toast.makeText(getApplicationContext(), ""+msg.obj, Toast.LENGTH_LONG).show();
                break;
            case Const.Message.MSG_DEL_USER_ADDR_FAIL:
                Toast.makeText(getApplicationContext(), ""+msg.obj, Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Closes any open progress dialog when the activity stops, so that it is not left showing.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (operationWaitingDialog != null)
            operationWaitingDialog.cancel();
    }


    @Override
    public void onClick(View v) {
        if (v == addAddrIv) {
            getHandler().obtainMessage(Const.Message.MSG_SHOW_ADD_ADDR_DIALOG).sendToTarget();
        }
    }

    /**
     * Converts density-independent pixels to whole pixels for the current screen. For example, 90
     * dp at a density of 2.0 gives 180 px; any fraction is truncated by the int cast.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                        .getDisplayMetrics());
    }


    /**
     * Shows the blocking progress dialog before the call, runs the add request off the main thread
     * and hides the dialog afterwards. The outcome travels only through handler messages; the
     * task's result is always null.
     */
    class AddUserAddrTask extends AsyncTask<Void, Void, Void> {

        String addr;
        boolean defaultFlag;

        public AddUserAddrTask(String addr, boolean defaultFlag) {

            this.addr = addr;
            this.defaultFlag = defaultFlag;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getHandler().obtainMessage(Const.Message.MSG_SHOW_OPERATION_WAINTING_DIALOG,
                    "正在添加地址...").sendToTarget();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // The user id and phone come from SettingsInfo. Only the address text and the default
            // flag come from the dialog.
            String jsonRsp = AddUserAddressReq.commit(settings.getUserId(),
                    settings.getUserPhone(), addr, defaultFlag);

            // A null response is treated as a network failure with fixed text; otherwise the
            // server's own success flag and message decide between MSG_REQUEST_ADD_USER_ADDR_SUCC
            // and MSG_ADD_USER_ADDR_FAIL.
            if (jsonRsp == null) {
                getHandler().obtainMessage(Const.Message.MSG_ADD_USER_ADDR_FAIL,
                        "网络原因，新增地址失败").sendToTarget();
            } else {
                AddUserAddressRsp rsp = JsonHelper
                        .jsonToObject(jsonRsp, AddUserAddressRsp.class);
                if (rsp.isSuccFlag()) {
                    getHandler().obtainMessage(Const.Message.MSG_REQUEST_ADD_USER_ADDR_SUCC,
                            rsp.getData()).sendToTarget();
                } else {
                    getHandler().obtainMessage(Const.Message.MSG_ADD_USER_ADDR_FAIL,
                            rsp.getMsg()).sendToTarget();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs after doInBackground, so MSG_HIDE_OPERATION_WAINTING_DIALOG is posted after that
            // call's result message, and the progress dialog is closed after the result toast is
            // queued.
            getHandler().obtainMessage(Const.Message.MSG_HIDE_OPERATION_WAINTING_DIALOG).sendToTarget();

        }
    }

    /**
     * Follows the same show-call-hide pattern as AddUserAddrTask but sends an update. The address
     * id selects which stored address the server changes.
     */
    class EditUserAddrTask extends AsyncTask<Void, Void, Void> {

        String id;
        String addr;
        boolean defaultFlag;

        public EditUserAddrTask(String id, String addr, boolean defaultFlag) {
            this.id = id;
            this.addr = addr;
            this.defaultFlag = defaultFlag;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getHandler().obtainMessage(Const.Message.MSG_SHOW_OPERATION_WAINTING_DIALOG,
                    "正在修改地址").sendToTarget();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Sends the id first so that the server can locate the existing record, along with the
            // new text and default flag.
            String jsonRsp = UpdateUserAddressReq.commit(id,
                    settings.getUserId(), settings.getUserPhone(), addr,
                    defaultFlag);

            if (jsonRsp == null) {
                getHandler().obtainMessage(Const.Message.MSG_UPDATE_USER_ADDR_FAIL,
                        "网络原因修改地址失败").sendToTarget();
            } else {
                UpdateUserAddressRsp rsp = JsonHelper
                        .jsonToObject(jsonRsp, UpdateUserAddressRsp.class);
                if (rsp.isSuccFlag()) {
                    getHandler().obtainMessage(Const.Message.MSG_REQUEST_UPDATE_USER_ADDR_SUCC,
                            rsp.getData()).sendToTarget();
                } else {
                    getHandler().obtainMessage(Const.Message.MSG_UPDATE_USER_ADDR_FAIL,
                            rsp.getMsg()).sendToTarget();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            getHandler().obtainMessage(Const.Message.MSG_HIDE_OPERATION_WAINTING_DIALOG).sendToTarget();

        }
    }

    /**
     * Follows the same show-call-hide pattern for deletion, using the address id stored by the
     * constructor.
     */
    class DeleteUserAddressTask extends AsyncTask<Void, Void, Void> {

        String id;

        public DeleteUserAddressTask(String id, String userId) {

            this.id = id;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getHandler().obtainMessage(Const.Message.MSG_SHOW_OPERATION_WAINTING_DIALOG,
                    "正在删除地址...").sendToTarget();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // The request carries the address id and the user id read from settings.
            String jsonRsp = DeleteUserAddressReq.commit(id,
                    settings.getUserId());

            if (jsonRsp == null) {
                getHandler().obtainMessage(Const.Message.MSG_DEL_USER_ADDR_FAIL,
                        "网络原因，删除地址失败").sendToTarget();
            } else {
                DeleteUserAddressRsp rsp = JsonHelper
                        .jsonToObject(jsonRsp, DeleteUserAddressRsp.class);
                if (rsp.isSuccFlag()) {
                    // The success message carries no payload. Its handler branch only shows a
                    // toast and reloads the list.
                    getHandler().obtainMessage(Const.Message.MSG_REQUEST_DEL_USER_ADDR_SUCC)
                            .sendToTarget();
                } else {
                    getHandler().obtainMessage(Const.Message.MSG_DEL_USER_ADDR_FAIL,
                            rsp.getMsg()).sendToTarget();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            getHandler().obtainMessage(Const.Message.MSG_HIDE_OPERATION_WAINTING_DIALOG).sendToTarget();

        }
    }

    /**
     * The list load uses the in-page waiting layout and network-failure layout instead of the
     * blocking dialog that the write tasks use.
     */
    class GetUserAddressAllTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getHandler().obtainMessage(Const.Message.MSG_SHOW_WAITING_PROMPT).sendToTarget();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Fetches every address for the user id stored in settings.
            String jsonRsp = GetUserAddressAllReq.commit(settings.getUserId());

            // A null response switches to the network-failure layout. A server refusal instead
            // keeps the content visible and shows a toast through MSG_GET_DATA_FAIL.
            if (jsonRsp == null) {
                getHandler().obtainMessage(Const.Message.MSG_SHOW_NETWORK_EX,
                        AddrManagerActivity.this.getResources().getString(R.string.msg_request_fail)).sendToTarget();
            } else {
                GetUserAddressAllRsp rsp = JsonHelper
                        .jsonToObject(jsonRsp, GetUserAddressAllRsp.class);
                if (rsp.isSuccFlag()) {
                    getHandler().obtainMessage(Const.Message.MSG_REQUEST_GET_USER_ADDR_ALL_SUCC,
                            rsp.getData()).sendToTarget();
                } else {
                    getHandler().obtainMessage(Const.Message.MSG_GET_DATA_FAIL,
                            rsp.getMsg()).sendToTarget();
                }
            }

            // No onPostExecute is defined, so the waiting layout is cleared by the handler branch
            // of whichever result message was posted.
            return null;
        }
    }


    /**
     * Renders the current address list. It keeps a reference to a list that setData can replace,
     * and positions index that list directly.
     */
    class MyAddrAdapter extends BaseAdapter {
        Context context;
        List<MyAddr> data;

        public MyAddrAdapter(Context context, List<MyAddr> data) {
            this.context = context;
            this.data = data;
        }

        @Override
        public int getCount() {

            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        /**
         * Swaps only the reference. The caller must then call notifyDataSetChanged, as
         * handlerMessage does after each load.
         */
        public void setData(List<MyAddr> data) {
            this.data = data;

        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id. Code that needs the address's identity
            // reads it from getItem(position).getId() instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyAddr addr = (MyAddr) getItem(position);
            ViewHolder holder;
            // Inflates and looks up the child views only when no recycled row is available,
            // caching them in a ViewHolder stored as the row's tag. Recycled rows reuse that
            // holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.addr_list_item, null);

                holder = new ViewHolder();

                holder.nameTv = (TextView) convertView
                        .findViewById(R.id.tv_addr_name);
                holder.phoneTv = (TextView) convertView
                        .findViewById(R.id.tv_addr_phone);
                holder.defaultTv = (TextView) convertView
                        .findViewById(R.id.iv_addr_default);
                holder.divider = convertView.findViewById(R.id.addr_divider);


                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The name field shows the address text, and the phone field shows the consignee
            // number after a fixed label.
            holder.nameTv.setText(addr.getAddress());
            holder.phoneTv.setText("收件人：" + addr.getConsigneeMpNo());

            // The default badge is set in both branches because a recycled row may still show the
            // previous item's badge.
            if (addr.isDefaultFlag()) {
                holder.defaultTv.setVisibility(View.VISIBLE);
            } else {
                holder.defaultTv.setVisibility(View.GONE);
            }

            // Hides the divider on the last row only. For example, with 3 items, position 2 gets
            // INVISIBLE and positions 0 and 1 get VISIBLE; the reset matters for recycled rows.
            if (position == (data.size() - 1)) {
                holder.divider.setVisibility(View.INVISIBLE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }


            return convertView;
        }

        public class ViewHolder {
            public TextView nameTv;
            public TextView phoneTv;
            public TextView defaultTv;
            public View divider;
        }

    }

    /**
     * Acts only in selection mode. It returns the tapped row's address text under the "addr" extra
     * with RESULT_OK and closes the screen. In normal mode a row tap does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (operation == Const.Operation.SELECT_ADDR) {
            // Reads the item through the list's own adapter, so the position matches the rows
            // currently displayed.
            MyAddr addr = (MyAddr)parent.getAdapter().getItem(position);
            Intent data = new Intent();
            data.putExtra("addr", addr.getAddress());
            this.setResult(RESULT_OK, data);
            this.finish();
        }
    }

    @Override
    public void onAddOkBtnClick(String addr, boolean isDefault) {
        // Posts a message instead of starting the task directly, so that every network task is
        // started from handlerMessage.
        getHandler().obtainMessage(Const.Message.MSG_REQUEST_ADD_USER_ADDR, new EditAddrInfo(addr, isDefault)).sendToTarget();
    }

    @Override
    public void onEditOkBtnClick(String addr, boolean isDefault, String id) {
        // Repackages the edited values together with the id the dialog was opened with, for
        // MSG_REQUEST_EDIT_USER_ADDR.
        EditAddrInfo addrInfo = new EditAddrInfo(addr, isDefault);
        addrInfo.setId(id);
        getHandler().obtainMessage(Const.Message.MSG_REQUEST_EDIT_USER_ADDR, addrInfo).sendToTarget();
    }

    /**
     * Shows the in-page waiting layout and starts its frame animation, hiding the error and empty
     * layouts. The loading image's background must be an AnimationDrawable for the cast to
     * succeed.
     */
    private void showWaiting() {
        waitingLay.setVisibility(View.VISIBLE);
        networkExLay.setVisibility(View.INVISIBLE);
        ((AnimationDrawable) loadingImage.getBackground()).start();
        noAddrLay.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the empty-list message and stops the loading animation. handlerMessage calls it after
     * showContent, so it is layered over a content container that is already visible.
     */
    private void showNoAddr() {
        noAddrLay.setVisibility(View.VISIBLE);
        waitingLay.setVisibility(View.INVISIBLE);
        networkExLay.setVisibility(View.INVISIBLE);
        ((AnimationDrawable) loadingImage.getBackground()).stop();
    }

    /**
     * Hides the waiting and error layouts, stops the animation and reveals the list container. It
     * does not change the no-address layout.
     */
    private void showContent() {
        waitingLay.setVisibility(View.INVISIBLE);
        networkExLay.setVisibility(View.INVISIBLE);
        ((AnimationDrawable) loadingImage.getBackground()).stop();
        contentContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the waiting layout with the network-failure layout and stops the animation. The
     * content container's visibility is left unchanged.
     */
    private void showNetworkEx() {
        waitingLay.setVisibility(View.INVISIBLE);
        ((AnimationDrawable) loadingImage.getBackground()).stop();
        networkExLay.setVisibility(View.VISIBLE);
        noAddrLay.setVisibility(View.INVISIBLE);
    }



    /**
     * Same path as the title icon: posts MSG_SHOW_ADD_ADDR_DIALOG to open the add dialog.
     */
    public void addAddr(View v) {
        getHandler().obtainMessage(Const.Message.MSG_SHOW_ADD_ADDR_DIALOG).sendToTarget();
    }


    @Override
    public void onDelOkBtnClick(String addr) {
        // MSG_DEL_USER_ADDR uses this value as the id of the address to delete.
        getHandler().obtainMessage(Const.Message.MSG_DEL_USER_ADDR, addr).sendToTarget();
    }
}
