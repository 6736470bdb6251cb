/*
 * Opens the feature introduction page in WebActivity, with a fixed title and the url from
 * Const.Request.
 */
package com.telmenix.wash.activity;

/**
 * 功能介绍
 */
public class FunctionIntroduceActivity extends WebActivity {

	@Override
	protected String getPageTitle() {
		return "功能介绍";
	}

	@Override
	protected String getPageUrl() {
		return Const.Request.funcIntroduction;
	}
}
