/*
 * Drives the four price screens under Robolectric against the in-process back end and compares
 * what they render with the seeded price list. Each test starts a screen and waits until its
 * content turns visible. It then flattens the rendered rows into strings with rows or listRows.
 * The class and tier screens fill ListViews, whose item views must be populated first. The other
 * screens build LinearLayouts of TextViews. Failure tests queue a refusal or cut the network
 * before starting the screen, so the setup is in place for its first request.
 */
package com.telmenix.wash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telmenix.wash.activity.MainActivity;
import com.telmenix.wash.activity.PriceFragmentRefresh;
import com.telmenix.wash.activity.PriceSelectActivity;
import com.telmenix.wash.activity.PriceSelectActivity2;
import com.telmenix.wash.activity.PriceSelectActivity3;
import com.telmenix.wash.activity.PriceSelectActivity4;
import com.telmenix.wash.model.Clothes;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The four price screens against the back end's price list (classes) and price tiers. */
public class PriceTest extends AppTestCase {

	/** The texts of each row (a LinearLayout of TextViews) in parent, row by row. */
	static List<List<String>> rows(ViewGroup parent) {
		// Each child must be a ViewGroup and each grandchild a TextView, or the casts throw. A
		// parent with no children gives an empty list.
		List<List<String>> rows = new ArrayList<>();
		for (int i = 0; i < parent.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) parent.getChildAt(i);
			List<String> texts = new ArrayList<>();
			for (int j = 0; j < row.getChildCount(); j++) {
				texts.add(((TextView) row.getChildAt(j)).getText().toString());
			}
			rows.add(texts);
		}
		return rows;
	}

	/** The rows a list view shows, each as its TextViews' texts joined by a space. */
	static List<String> listRows(ListView list) {
		// Robolectric does not create list item views on its own; populateItems makes the ListView
		// build them so that rows can read them through getChildAt.
		shadowOf(list).populateItems();
		List<String> rows = new ArrayList<>();
		for (List<String> row : rows(list)) {
			// A row holding the texts 衬衫 and ￥9.9 becomes the single string "衬衫 ￥9.9".
			rows.add(String.join(" ", row));
		}
		return rows;
	}

	static void waitForContent(View root) {
		// A visible ll_content marks the loaded prices as rendered.
		waitUntil("prices", () -> root.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
	}

	@Test
	public void mainScreenPriceButtonShowsBothTiers() {
		MainActivity main = start(MainActivity.class);
		click(main.findViewById(R.id.iv_main_price));
		// Starts the tier screen with the very intent the main screen fired, so any extras it set
		// reach the activity.
		PriceSelectActivity4 a = start(PriceSelectActivity4.class, waitForStarted(PriceSelectActivity4.class));
		waitForContent(a.getWindow().getDecorView());

		assertEquals(Arrays.asList(Arrays.asList("衬衫", "T恤", "西裤", "牛仔裤")),
				rows(a.findViewById(R.id.ll_price_container)));
		assertEquals(Arrays.asList(Arrays.asList("毛衣", "西装", "羽绒服", "大衣")),
				rows(a.findViewById(R.id.ll_price_container2)));
	}

	@Test
	public void pricesByClassFollowTheClickedClass() {
		PriceSelectActivity a = start(PriceSelectActivity.class);
		waitForContent(a.getWindow().getDecorView());
		ListView classes = a.findViewById(R.id.lv_clothes_catogry);
		ListView clothes = a.findViewById(R.id.lv_clothes_detail);
		assertEquals(Arrays.asList("上衣", "裤装", "外套"), listRows(classes));
		assertEquals(Arrays.asList("衬衫 ￥9.9", "T恤 ￥9.9", "毛衣 ￥19.9"), listRows(clothes));

		shadowOf(classes).clickFirstItemContainingText("外套");
		assertEquals(Arrays.asList("西装 ￥19.9", "羽绒服 ￥19.9", "大衣 ￥19.9"), listRows(clothes));
		// Repopulates the class list so that the item views read below carry the backgrounds set
		// after the click.
		listRows(classes);
		int deep = a.getResources().getColor(R.color.deep_blue);
		// Only the clicked row, index 2, takes the deep blue background; row 0 keeps another
		// color.
		assertEquals(deep, ((ColorDrawable) classes.getChildAt(2).getBackground()).getColor());
		assertTrue(deep != ((ColorDrawable) classes.getChildAt(0).getBackground()).getColor());
	}

	@Test
	public void pricesByPriceFollowTheClickedTier() {
		PriceSelectActivity2 a = start(PriceSelectActivity2.class);
		waitForContent(a.getWindow().getDecorView());
		ListView tiers = a.findViewById(R.id.lv_clothes_catogry);
		ListView clothes = a.findViewById(R.id.lv_clothes_detail);
		assertEquals(Arrays.asList("9.9元", "19.9元"), listRows(tiers));
		assertEquals(Arrays.asList("衬衫 ￥9.9", "T恤 ￥9.9", "西裤 ￥9.9", "牛仔裤 ￥9.9"), listRows(clothes));

		shadowOf(tiers).clickFirstItemContainingText("19.9元");
		assertEquals(Arrays.asList("毛衣 ￥19.9", "西装 ￥19.9", "羽绒服 ￥19.9", "大衣 ￥19.9"),
				listRows(clothes));
	}

	@Test
	public void twoTierButtonsSwitchTheFragmentRows() {
		PriceSelectActivity3 a = start(PriceSelectActivity3.class);
		waitForContent(a.getWindow().getDecorView());
		// Runs main-looper work posted with a delay of up to 200 ms, so the fragment's rows exist
		// before they are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		ViewGroup parent = a.findViewById(R.id.ll_price_parent);
		List<List<String>> one = Arrays.asList(Arrays.asList("衬衫", "T恤", "西裤", "牛仔裤"));
		assertEquals(one, rows(parent));

		View priceOne = a.findViewById(R.id.btn_price_one);
		View priceTwo = a.findViewById(R.id.btn_price_two);
		// The button of the tier on show is disabled, so switching tiers flips which of the two
		// buttons can be pressed.
		click(priceTwo);
		assertEquals(Arrays.asList(Arrays.asList("毛衣", "西装", "羽绒服", "大衣")), rows(parent));
		assertTrue(priceOne.isEnabled());
		assertFalse(priceTwo.isEnabled());
		click(priceOne);
		assertEquals(one, rows(parent));
		assertFalse(priceOne.isEnabled());
	}

	/** The row rule: names up to 4 characters four a row, 5 to 10 two a row, longer one a row. */
	@Test
	public void rowsDependOnNameLength() {
		PriceSelectActivity3 a = start(PriceSelectActivity3.class);
		waitForContent(a.getWindow().getDecorView());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		List<Clothes> list = new ArrayList<>();
		for (String name : new String[] {"西服套装三件", "一二三四", "衬衫", "T恤", "裙", "超长名称的羊绒大衣外套", "短裤",
				"羊绒大衣五"}) {
			Clothes c = new Clothes();
			c.setPrName(name);
			list.add(c);
		}
		((PriceFragmentRefresh) a.getSupportFragmentManager().findFragmentById(R.id.rl_price_frame))
				.refresh(list);

		// Trace for the eight names. The five short ones (lengths 4, 2, 2, 1 and 2) fill a row of
		// four, then a row padded with three empty texts. The names of length 6 and 5 share one
		// row, and the 11-character name sits alone. Short rows come first, then medium, then
		// long, whatever the input order.
		assertEquals(Arrays.asList(Arrays.asList("一二三四", "衬衫", "T恤", "裙"),
				Arrays.asList("短裤", "", "", ""),
				Arrays.asList("西服套装三件", "羊绒大衣五"),
				Arrays.asList("超长名称的羊绒大衣外套")), rows(a.findViewById(R.id.ll_price_parent)));
	}

	/**
	 * Drops the second entry of the back end's seeded tier list before the screen starts, so the
	 * load returns one tier and the second container gets no rows.
	 */
	@Test
	public void oneTierFillsTheFirstContainerOnly() throws Exception {
		((List<?>) DoOrderTest.field(DoOrderTest.field(DoOrderTest.field(server, "store"), "seed"), "tiers")).remove(1);
		PriceSelectActivity4 a = start(PriceSelectActivity4.class);
		waitForContent(a.getWindow().getDecorView());
		assertEquals(Arrays.asList(Arrays.asList("衬衫", "T恤", "西裤", "牛仔裤")),
				rows(a.findViewById(R.id.ll_price_container)));
		assertEquals(0, ((ViewGroup) a.findViewById(R.id.ll_price_container2)).getChildCount());
	}

	@Test
	public void refusedListsAreToastedAndStopTheWaiting() {
		// The next call to that path comes back refused with the given message; each screen must
		// toast it and hide the waiting layer.
		server.answerNext("washPrice/getAllWashPriceList", false, "价格表暂不可用", null);
		PriceSelectActivity byClass = start(PriceSelectActivity.class);
		waitForToast("价格表暂不可用");
		assertEquals(View.INVISIBLE, byClass.findViewById(R.id.waiting_lay).getVisibility());

		server.answerNext("washPrice/getAllWashPriceListForPrice", false, "价格表维护中", null);
		PriceSelectActivity2 byPrice = start(PriceSelectActivity2.class);
		waitForToast("价格表维护中");
		assertEquals(View.INVISIBLE, byPrice.findViewById(R.id.waiting_lay).getVisibility());
	}

	@Test
	public void unreachableBackEndShowsNetworkError() throws Exception {
		// With nothing listening on the proxy port the load fails, and the network error view
		// replaces both content and waiting layer.
		RecentOrderTest.cutNetwork();
		PriceSelectActivity4 a = start(PriceSelectActivity4.class);
		waitUntil("network error", () -> a.findViewById(R.id.rl_network_ex).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.ll_content).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.waiting_lay).getVisibility());
	}
}
