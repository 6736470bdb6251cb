/*
 * Drives the settings screen under Robolectric: each test starts SettingActivity, clicks rows
 * found by id or by their visible text, and checks toasts, open dialogs, started activities and
 * stored settings. The helpers showing and byText find the open dialog and rows without ids, and
 * WebTest reuses byText. The upgrade test runs in order: it lowers the installed versionCode in
 * the shadow package manager step by step to reach the latest, suggested and forced answers, and
 * the forced step reuses the apk path from the suggested one.
 */
package com.telmenix.wash;

import static com.telmenix.wash.MainMenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmenix.wash.activity.AboutActivity;
import com.telmenix.wash.activity.Const;
import com.telmenix.wash.activity.FunctionIntroduceActivity;
import com.telmenix.wash.activity.ProblemsActivity;
import com.telmenix.wash.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;

/** Settings (version, upgrade check and download, logout, FAQ / introduction / about). */
public class SettingTest extends AppTestCase {

	@Test
	public void showsVersionAndOpensFaqIntroductionAndAbout() {
		SettingActivity s = start(SettingActivity.class);
		assertEquals("版本：1.1", text(s, R.id.about_version));

		click(s.findViewById(R.id.about_problems));
		// Each destination is started from the intent that waitForStarted returns for the click,
		// and its title is then read.
		assertEquals("常见问题", text(start(ProblemsActivity.class, waitForStarted(ProblemsActivity.class)),
				R.id.tv_common_title));
		click(byText(s, "功能介绍"));
		assertPage(start(FunctionIntroduceActivity.class, waitForStarted(FunctionIntroduceActivity.class)),
				"功能介绍", Const.Request.funcIntroduction);
		click(byText(s, "关于懒到家"));
		assertPage(start(AboutActivity.class, waitForStarted(AboutActivity.class)),
				"关于懒到家", Const.Request.aboutLandaojia);
	}

	@Test
	public void upgradeCheckLatestSuggestedAndForced() {
		SettingActivity s = start(SettingActivity.class);
		View check = s.findViewById(R.id.about_checkversion);
		click(check);
		waitForToast("已经是最新版本");
		// The up-to-date answer only toasts, so no upgrade dialog may be open.
		assertNull(showing(R.id.btn_upgrade_ok));

		// suggested: a dialog; OK without an SD card refused, with one downloads and installs
		PackageInfo installed = shadowOf(s.getPackageManager()).getInternalMutablePackageInfo(s.getPackageName());
		// Setting the shadow's versionCode below the latest one makes the check offer an upgrade.
		// A value of 1 gives the suggested case, which shows a dialog.
		installed.versionCode = 1;
		click(check);
		waitUntil("upgrade dialog", () -> showing(R.id.btn_upgrade_ok) != null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// The OK button is searched inside the dialog that holds it, because dialog views are not
		// part of the activity's own view tree.
		click(showing(R.id.btn_upgrade_ok).findViewById(R.id.btn_upgrade_ok));
		assertEquals("sd卡不可用，下载失败", ShadowToast.getTextOfLatestToast());
		assertNull(showing(R.id.btn_upgrade_ok));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(check);
		waitUntil("upgrade dialog", () -> showing(R.id.btn_upgrade_ok) != null);
		click(showing(R.id.btn_upgrade_ok).findViewById(R.id.btn_upgrade_ok));
		File apk = installed();
		// More than 256 KiB means the whole stored filler of the served apk arrived, not just its
		// manifest entry.
		assertTrue(apk.length() > 256 * 1024);
		Dialog progress = null;
		// getShownDialogs also lists dismissed dialogs, so the loop keeps the last one that has
		// the progress bar. A finished download is then seen as that dialog hidden at 100.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.findViewById(R.id.pb_download_progress) != null) {
				progress = d;
			}
		}
		assertFalse(progress.isShowing());
		assertEquals(100, ((ProgressBar) progress.findViewById(R.id.pb_download_progress)).getProgress());

		// forced: downloads and installs with no dialog
		installed.versionCode = 0;
		// Deleting the earlier file means installed() can only pass on a fresh download at the
		// same path.
		assertTrue(apk.delete());
		click(check);
		assertEquals(apk, installed());
		assertNull(showing(R.id.btn_upgrade_ok));
	}

	@Test
	public void logoutAsksThenClearsUserAndExits() {
		SettingActivity s = start(SettingActivity.class);
		View logout = byText(s, "注销");
		click(logout);
		// With no signed-in user the confirmation dialog still opens, and OK then refuses with a
		// toast and closes it.
		click(showing(R.id.btn_del_addr_ok).findViewById(R.id.btn_del_addr_ok));
		assertEquals("还没有登录，不能注销", ShadowToast.getTextOfLatestToast());
		assertNull(showing(R.id.btn_del_addr_ok));

		signIn();
		click(logout);
		View ok = showing(R.id.btn_del_addr_ok).findViewById(R.id.btn_del_addr_ok);
		// A one-element array lets the anonymous SecurityManager record the status passed to
		// System.exit.
		int[] exitStatus = { -1 };
		SecurityManager old = System.getSecurityManager();
		// This manager allows every permission but turns exit into an exception, so the JVM keeps
		// running while the test proves that System.exit was reached.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exitStatus[0] = status;
				throw new SecurityException("exit");
			}
		});
		try {
			ok.performClick();
			fail("App.exit not reached");
		} catch (SecurityException e) {
			assertEquals("exit", e.getMessage());
		} finally {
			// Restored in finally so that later tests run with the previous manager.
			System.setSecurityManager(old);
		}
		assertEquals(0, exitStatus[0]);
		// Logout leaves the user id and phone as empty strings, not null.
		assertEquals("", settings().getUserId());
		assertEquals("", settings().getUserPhone());
		assertTrue(s.isFinishing());
	}

	/** Waits for the install intent of the downloaded apk and returns the apk. */
	private static File installed() {
		Intent[] found = new Intent[1];
		// Each poll drains every intent started so far and keeps the last ACTION_VIEW one, and it
		// repeats until one has been seen.
		waitUntil("install intent", () -> {
			Intent i;
			while ((i = nextStarted()) != null) {
				if (Intent.ACTION_VIEW.equals(i.getAction())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		});
		assertEquals("application/vnd.android.package-archive", found[0].getType());
		File apk = new File(found[0].getData().getPath());
		assertEquals("laundry-1.1.apk", apk.getName());
		assertTrue(apk.exists());
		return apk;
	}

	private static void assertPage(Activity page, String title, String url) {
		assertEquals(title, text(page, R.id.tv_common_title));
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	/** The showing dialog holding a view with this id, or null. */
	static Dialog showing(int id) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// isShowing skips dialogs that were already dismissed, and the first open match in
			// list order is returned.
			if (d.isShowing() && d.findViewById(id) != null) {
				return d;
			}
		}
		return null;
	}

	/** The view showing this text (for the rows that have no id). */
	static View byText(Activity a, String text) {
		View v = byText(a.getWindow().getDecorView(), text);
		assertNotNull(text, v);
		return v;
	}

	private static View byText(View v, String text) {
		// Depth-first search in layout order: the first TextView whose entire text equals the
		// label wins, even if another view with the same text comes later.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = byText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
