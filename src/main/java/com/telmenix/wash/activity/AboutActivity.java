/*
 * Opens the about page in WebActivity, with a fixed title and the url from Const.Request.
 */
package com.telmenix.wash.activity;

/**
 * 关于懒到家
 */
public class AboutActivity extends WebActivity {

	@Override
	protected String getPageTitle() {
		return "关于懒到家";
	}

	@Override
	protected String getPageUrl() {
		return Const.Request.aboutLandaojia;
	}
}
