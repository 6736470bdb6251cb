/*
 * Tests OrderRemarkActivity, started with a "remark" extra that fills its text field. Preset
 * buttons replace the text; the right title icon returns the trimmed text as RESULT_OK, refusing
 * blank text with a toast; the back icon finishes with RESULT_CANCELED and no data.
 */
package com.telmenix.wash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.telmenix.wash.activity.OrderRemarkActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** OrderRemarkActivity returns a preset or typed remark as "remark"; an empty one is refused. */
public class OrderRemarkTest extends AppTestCase {

	/**
	 * A null remark puts a null extra.
	 */
	private static OrderRemarkActivity open(String remark) {
		return start(OrderRemarkActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OrderRemarkActivity.class).putExtra("remark", remark));
	}

	@Test
	public void presetReplacesTheRemarkAndDoneReturnsIt() {
		OrderRemarkActivity a = open("有贵重衣物");
		EditText et = a.findViewById(R.id.et_user_remark);
		assertEquals("有贵重衣物", et.getText().toString());
		// A preset replaces the whole text rather than appending to it.
		click(a.findViewById(R.id.btn_line_two1));
		assertEquals("到了请先打电话", et.getText().toString());
		click(a.findViewById(R.id.tv_icon_right));
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("到了请先打电话", shadowOf(a).getResultIntent().getStringExtra("remark"));
	}

	@Test
	public void typedRemarkIsTrimmedBlankRefusedAndBackReturnsNothing() {
		OrderRemarkActivity a = open(null);
		EditText et = a.findViewById(R.id.et_user_remark);
		// Spaces only count as empty, so the screen stays open.
		et.setText("   ");
		click(a.findViewById(R.id.tv_icon_right));
		waitForToast("你还没有给我们捎话");
		assertFalse(a.isFinishing());

		et.setText("  周六上午在家 ");
		click(a.findViewById(R.id.tv_icon_right));
		// Leading and trailing spaces are trimmed from the returned remark.
		assertEquals("周六上午在家", shadowOf(a).getResultIntent().getStringExtra("remark"));

		OrderRemarkActivity b = open("请尽快上门");
		click(b.findViewById(R.id.iv_icon_back));
		assertTrue(b.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
		// Back returns no intent at all, so callers must handle a null result.
		assertNull(shadowOf(b).getResultIntent());
	}
}
