/*
 * Empty class; because it shares the SDK's simple name, the Alipay tools in this package refer to
 * com.alipay.sdk.app.PayTask by its full name.
 */
package com.telmenix.wash.util;

public class PayTask {
}
