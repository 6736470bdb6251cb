/*
 * A thread that downloads one url into a file under the given directory and reports each stage to
 * the handler. It must be started with start() so that the network work runs off the caller's
 * thread. The messages are handled on the handler's own thread.
 */
package com.telmenix.wash.helper;

import android.app.Activity;
import android.os.Handler;

import com.telmenix.wash.activity.Const;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台线程下载文件到 dirPath，文件名取url最后一段。通过handler报告：
 * 开始、进度（arg1为百分比，只在变化时发）、完成、失败
 */
public class FileDownLoadHelper extends Thread {
	String url;
	Handler handler;
	File file;

	public FileDownLoadHelper(Activity activity, String url, Handler handler, String dirPath) {
		this.url = url;
		this.handler = handler;
		// The file name is the text after the last slash, so a url ending in /app.apk gives
		// app.apk. With no slash, lastIndexOf returns -1 and the whole url is used as the name.
		this.file = new File(dirPath, url.substring(url.lastIndexOf("/") + 1));
	}

	@Override
	public void run() {
		handler.obtainMessage(Const.Message.MSG_DOWNLOAD_START).sendToTarget();
		HttpURLConnection conn = null;
		try {
			// Creates the target directory if it is missing.
			file.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			// This is -1 when the server sends no length, and progress messages are then skipped.
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int percent = 0;
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					done += len;
					// 长度未知时不报进度
					if (total > 0 && done * 100 / total != percent) {
						// For example, total 2000 and done 1000 give 1000*100/2000 = 50. done is a
						// long, so done*100 does not overflow on large files.
						percent = (int) (done * 100 / total);
						handler.obtainMessage(Const.Message.MSG_DOWNLOAD, percent, 0).sendToTarget();
					}
				}
			} finally {
				// Both streams are closed even if a read or write throws; that exception then
				// reaches the catch, which sends the fail message.
				out.close();
				in.close();
			}
			handler.obtainMessage(Const.Message.MSG_DOWNLOAD_FINISH).sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
			handler.obtainMessage(Const.Message.MSG_DOWNLOAD_FAIL).sendToTarget();
		} finally {
			if (conn != null) {
				// Runs after success and after failure.
				conn.disconnect();
			}
		}
	}
}
