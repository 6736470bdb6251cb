/*
 * Result of a version check: an upgrade level code and the address of the package to download.
 */
package com.telmenix.wash.model;

public class ApkUpdateData {

	// "0": 已是最新, "1": 强制升级, "2": 建议升级
	String upgradeValue;

	String downloadUrl;

	public String getUpgradeValue() {
		return upgradeValue;
	}

	public void setUpgradeValue(String upgradeValue) {
		this.upgradeValue = upgradeValue;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
