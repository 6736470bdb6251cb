/*
 * Runs a silent update check: the background task queries the server with the app version code and
 * posts to the Handler only on a successful response, so network errors and rejected responses
 * show nothing. The Handler ignores code "0", downloads at once for "1", and for "2" shows
 * upgradeDialog, whose OK callback okClicked also downloads. Downloads report back through the
 * same Handler, which drives the progress dialog and installs the file recorded in apkFile when
 * finished.
 */
package com.telmenix.wash.helper;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.telmenix.wash.activity.Const;
import com.telmenix.wash.dialog.ApkUpgradeDialog;
import com.telmenix.wash.dialog.DownloadProgressDialog;
import com.telmenix.wash.dialog.LoadingDialog;
import com.telmenix.wash.model.ApkUpdateData;
import com.telmenix.wash.req.CheckUpgradeReq;
import com.telmenix.wash.rsp.CheckUpgradeRsp;
import com.telmenix.wash.util.InstallUtil;
import com.telmenix.wash.util.VersionUtil;

import java.io.File;

public class ApkUpdateHelper2 implements ApkUpgradeDialog.OnUpgradeOkClickedListener{
	LoadingDialog operationWaitingDialog;
	FileDownLoadHelper apkDownLoadHelper;
	ProgressBar downloadProgress;
	boolean isNeedUpdate = false;
	Handler updateHandler;
	File apkParent;
	File apkPath;
	File apkFile;
	Activity activity;

	ApkUpgradeDialog upgradeDialog;
	DownloadProgressDialog downloadProgressDialog;

	public ApkUpdateHelper2(Activity act) {
		activity = act;
		operationWaitingDialog = new LoadingDialog(activity);
		upgradeDialog = new ApkUpgradeDialog(activity).builder();
		upgradeDialog.setOkClickedListener(this);
		downloadProgressDialog = new DownloadProgressDialog(activity).builder();
		downloadProgress = downloadProgressDialog.getProgressBar();
		// Installers are kept in an "apk" subfolder of a public external-storage directory,
		// created by okClicked when missing.
		apkParent = Environment.getExternalStoragePublicDirectory("懒到家");
		apkPath = new File(apkParent, "apk");
		// The no-argument Handler binds to the constructing thread's Looper; build the helper on
		// the UI thread so dialogs and toasts run there.
		updateHandler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case Const.Message.MSG_SHOW_OPERATION_WAINTING_DIALOG: {
					String promptContent = (String) msg.obj;
					// The old waiting dialog is cancelled before a new one replaces it, so dialogs
					// never stack.
					if (operationWaitingDialog != null) {
						operationWaitingDialog.cancel();
					}
					operationWaitingDialog = new LoadingDialog(activity,
							promptContent);
					operationWaitingDialog.show();
					break;
				}

				case Const.Message.MSG_HIDE_OPERATION_WAINTING_DIALOG: {
					operationWaitingDialog.cancel();
					break;
				}

				case Const.Message.MSG_CHECK_UPGRADE_FAIL: {
					Toast.makeText(activity.getApplicationContext(), "" + msg.obj,
							Toast.LENGTH_LONG).show();
					break;
				}

				case Const.Message.MSG_CHECK_UPGRADE_SUCC: {
					ApkUpdateData updateDate = (ApkUpdateData) msg.obj;
					String upgradeValue = updateDate.getUpgradeValue();
					// Codes other than "0", "1" and "2" fall through with no action.
					if (upgradeValue.equals("0")) {
						// 已是最新版本，不做提示
					} else if (upgradeValue.equals("1")) {// 强制升级
						String downloadUrl = updateDate.getDownloadUrl();
						// The name is the URL's last path segment, so ".../files/wash-3.apk" gives
						// "wash-3.apk"; without a slash the whole URL is used. apkFile must be set
						// here so the finish message can find the download.
						String apkName = downloadUrl.substring(downloadUrl
								.lastIndexOf("/") + 1);// 获取到新版本apk文件的名称
						apkFile = new File(apkPath, apkName);
						apkDownLoadHelper = new FileDownLoadHelper(activity,
								updateDate.getDownloadUrl(), updateHandler,apkPath.getAbsolutePath());
						apkDownLoadHelper.start();
					} else if (upgradeValue.equals("2")) { // 建议升级
						upgradeDialog.show();
						// The dialog keeps the URL and returns it through okClicked.
						upgradeDialog.setApkUrl(updateDate.getDownloadUrl());
					}
					break;
				}

				case Const.Message.MSG_DOWNLOAD_START: {
					downloadProgressDialog.show();
					break;
				}

				case Const.Message.MSG_DOWNLOAD_FINISH: {
					downloadProgressDialog.cancel();
					// The installer is opened only if the expected file exists.
					if (null != apkFile && apkFile.exists()){
						InstallUtil.openApkFile(activity,apkFile.getAbsolutePath());
					}
					break;
				}

				case Const.Message.MSG_DOWNLOAD_FAIL: {
					Toast.makeText(activity.getApplicationContext(),
							"下载最新apk失败", Toast.LENGTH_LONG).show();
					downloadProgressDialog.cancel();
					break;
				}

				case Const.Message.MSG_DOWNLOAD: {
					// A progress value of 0 is skipped, so a progress message never moves the bar
					// back to empty.
					if (msg.arg1!=0){
						downloadProgress.setProgress(msg.arg1);
					}
					break;
				}
				
				}

			};
		};
	}

	/**
	 * 检查是否有新版本可用，若有，提示用户下载
	 */
	public void check() {
		// The task runs on AsyncTask's thread pool instead of the default serial executor, so it
		// is not queued behind other AsyncTasks.
		new GetIsNeedUpdateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Class: GetIsNeedUpdateTask Description: 向服务器请求是否需要更新软件，如果需要的话，
	 * 直接开始下载最新安装包
	 * 
	 */
	class GetIsNeedUpdateTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			String jsonRes = CheckUpgradeReq.commit(VersionUtil.getAppVersionCode(activity));
			// A null response, or one whose success flag is false, ends the task without posting
			// anything.
			if (jsonRes != null) {
				CheckUpgradeRsp rsp = JsonHelper
						.jsonToObject(jsonRes, CheckUpgradeRsp.class);
				if (rsp.isSuccFlag()) {
					updateHandler
							.obtainMessage(
									Const.Message.MSG_CHECK_UPGRADE_SUCC,
									rsp.getData()).sendToTarget();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			super.onPostExecute(result);
		}
	}
	@Override
	public void okClicked(String apkUrl) {
		// Mounted external storage is required; otherwise the download is refused with a toast.
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
		    Toast.makeText(activity.getApplicationContext(), "sd卡不可用，下载失败",
			    Toast.LENGTH_LONG).show();
		}else{
		    // The target folder is created before the download helper writes into it.
		    if(!apkPath.exists()) apkPath.mkdirs();
		    String apkName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
		    apkFile = new File(apkPath,apkName);
		    apkDownLoadHelper = new FileDownLoadHelper(activity,
			    apkUrl, updateHandler,apkPath.getAbsolutePath());
		    apkDownLoadHelper.start();
		}
	}

}
