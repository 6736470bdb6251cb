/*
 * Exercises app pieces a caller uses directly: the pickup date dialog, the database manager, the
 * horizontal progress dialog and the Alipay helper, each hosted by a bare Activity. The date test
 * collects the OK listener's strings in a list, and the Alipay test signs with a generated RSA key
 * and checks the signature with its public half, resetting the static fields it changes in a
 * finally block.
 */
package com.telmenix.wash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ProgressBar;

import com.alipay.sdk.app.PayTask;
import com.telmenix.wash.db.DBManager;
import com.telmenix.wash.dialog.MyProgressDialog;
import com.telmenix.wash.dialog.RecentDateDialog;
import com.telmenix.wash.helper.DateHelper;
import com.telmenix.wash.util.AlipayTool;
import com.telmenix.wash.view.wheelview.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.ArrayList;
import java.util.List;

/** The pieces the app offers its callers. */
public class CallersTest extends AppTestCase {

	@Test
	public void recentDateDialogGivesDayAndHourAndRefusesAPastHourToday() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> picked = new ArrayList<>();
		RecentDateDialog picker = new RecentDateDialog(host).builder();
		// picked collects each string the OK listener reports, as day and hour joined by a colon.
		picker.setOkBtnClickedListener(picked::add);
		picker.show();
		Dialog dialog = ShadowDialog.getLatestDialog();
		WheelView days = dialog.findViewById(R.id.date_wheel);
		WheelView hours = dialog.findViewById(R.id.time_wheel);

		// today: an hour not after the current one is refused and the dialog stays open
		for (String hour : new String[] {"9点", "21点"}) {
			DoOrderTest.pick(hours, hour);
			boolean past = Integer.parseInt(hour.substring(0, hour.length() - 1)) <= DateHelper.getCurrentHour();
			ShadowToast.reset();
			click(dialog.findViewById(R.id.btn_date_ok));
			assertEquals(hour, past ? "你选择的取件时间不能小于当前时间" : null, ShadowToast.getTextOfLatestToast());
			assertEquals(hour, past, dialog.isShowing());
			if (!past) {
				assertEquals("今天:" + hour, picked.remove(0));
				picker.show();
			}
		}
		// Tomorrow is never in the past, so 9点 is accepted and the dialog closes.
		DoOrderTest.pick(days, "明天");
		DoOrderTest.pick(hours, "9点");
		click(dialog.findViewById(R.id.btn_date_ok));
		assertEquals("[明天:9点]", picked.toString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void dbManagerOpensItsFourTablesOnExternalStorage() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		DBManager manager = DBManager.getInstance(host, "wash.db");
		SQLiteDatabase db = manager.openDatabase();
		// The database file lives under the app's external files directory, with the name given to
		// getInstance.
		assertEquals(new File(host.getExternalFilesDir(null), "wash.db").getAbsolutePath(), db.getPath());
		assertTrue(new File(db.getPath()).exists());
		// Only tables whose names end in Table are listed, ordered by name so the joined string is
		// stable.
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name LIKE ? ORDER BY name",
				new String[] {"%Table"});
		List<String> tables = new ArrayList<>();
		while (c.moveToNext()) {
			tables.add(c.getString(0));
		}
		assertEquals("[LocationTable, NoticeTable, SignTable, TaskTable]", tables.toString());
		// closeDatabase closes both the cursor and the database.
		manager.closeDatabase(db, c);
		assertFalse(db.isOpen());
	}

	@Test
	public void myProgressDialogIsAHorizontalBarOfPercent() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ProgressDialog bar = MyProgressDialog.progressHorizontal(host);
		bar.show();
		// Progress is set after show, and the bar then reports it against a maximum of 100.
		bar.setProgress(40);
		ProgressBar view = bar.findViewById(android.R.id.progress);
		assertFalse(view.isIndeterminate());
		assertEquals(100, view.getMax());
		assertEquals(40, view.getProgress());
		assertTrue(bar.isShowing());
	}

	@Test
	public void alipayToolSignsTheOrderInfoAndReportsThePayResult() throws Exception {
		// The merchant's key is not in the source: the caller's own key takes its place.
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		Field merchantKey = AlipayTool.class.getDeclaredField("RSA_PRIVATE");
		merchantKey.setAccessible(true);
		merchantKey.set(null, Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded()));
		try {
			AlipayTool tool = new AlipayTool(Robolectric.buildActivity(Activity.class).setup().get());
			// The signature is SHA1withRSA over the order info's UTF-8 bytes, returned
			// Base64-encoded.
			String info = tool.getOrderInfo("20160108101500002", "39.7");
			Signature check = Signature.getInstance("SHA1withRSA");
			check.initVerify(keys.getPublic());
			check.update(info.getBytes("UTF-8"));
			assertTrue(check.verify(Base64.getDecoder().decode(tool.sign(info))));

			// With PayTask unpaid the pay call reports 支付失败; after setPaid(true) it reports 支付成功.
			tool.pay("20160108101500002", "39.7");
			waitForToast("支付失败");
			PayTask.setPaid(true);
			tool.pay("20160108101500002", "39.7");
			waitForToast("支付成功");
		} finally {
			// Both static values are reset here, so later tests in the same JVM start unpaid and
			// with the key field cleared.
			PayTask.setPaid(false);
			merchantKey.set(null, null);
		}
	}
}
