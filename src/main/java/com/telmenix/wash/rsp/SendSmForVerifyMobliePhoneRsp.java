/*
 * A reply whose data is a plain string; toString prints that string ahead of the inherited flag
 * and message.
 */
package com.telmenix.wash.rsp;

public class SendSmForVerifyMobliePhoneRsp extends BaseResponce {
	String data;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "SendSmForVerifyMobliePhoneRsp [data=" + data + "]" + super.toString();
	}
}
