/*
 * Hands an APK file path to the system as an ACTION_VIEW intent with the package-archive MIME
 * type, so the installer screen takes over.
 */
package com.telmenix.wash.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class InstallUtil {
	/**
	 * 打开系统安装界面安装下载好的apk
	 */
	public static void openApkFile(Activity activity, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		activity.startActivity(intent);
	}
}
