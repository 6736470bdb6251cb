/*
 * Callback that receives a fresh list of Clothes to refresh with.
 */
package com.telmenix.wash.activity;

import com.telmenix.wash.model.Clothes;

import java.util.List;

public interface PriceFragmentRefresh {
	void refresh(List<Clothes> dataList);
}
