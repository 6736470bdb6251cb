/*
 * A reply whose data field carries the ApkUpdateData of an upgrade check.
 */
package com.telmenix.wash.rsp;

import com.telmenix.wash.model.ApkUpdateData;

public class CheckUpgradeRsp extends BaseResponce {
	ApkUpdateData data;

	public ApkUpdateData getData() {
		return data;
	}

	public void setData(ApkUpdateData data) {
		this.data = data;
	}
}
