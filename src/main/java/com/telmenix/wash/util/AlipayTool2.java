/*
 * Alipay flow that takes the partner, seller and private key from an AliPayConfig and returns the
 * raw payment result to a Handler supplied by the caller, instead of showing toasts. pay builds
 * the order string, copies the config key into the static RSA_PRIVATE, signs, appends the
 * URL-encoded signature and sign type, and runs the SDK on a new thread.
 */
package com.telmenix.wash.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.telmenix.wash.activity.Const;
import com.telmenix.wash.model.AliPayConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AlipayTool2 {
	// 商户私钥，pkcs8格式
	private static  String RSA_PRIVATE;
	
	Context context;
	/**
	 * Receives MSG_ALIPAY_RESULT with the raw result string in obj; the caller must interpret the
	 * status.
	 */
	Handler handler;
	/**
	 * Source of the partner, seller and private key; a null config makes getOrderInfo and pay
	 * throw NullPointerException.
	 */
	AliPayConfig config;
	public AlipayTool2(Context context, Handler handler, AliPayConfig config){
		this.context = context;
		this.handler = handler; 
		this.config = config;
	}

    /**
     * create the order info. 创建订单信息
     *
     */
    public String getOrderInfo(String orderNum, String price) {

        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + config.getPartner() + "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + config.getSeller() + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + orderNum + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + "懒到家洗衣服务" + "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + "用户洗衣信息保密" + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + price + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + "http://api.example/userappserver-web/pay/payNotifyAlipay.do" + "\"";

        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间
        // 默认30分钟，一旦超时，该笔交易就会自动被关闭。
        // 取值范围：1m～15d。
        // m-分钟，h-小时，d-天，1c-当天（无论交易何时创建，都在0点关闭）。
        // 该参数数值不接受小数点，如1.5h，可转换为90m。
        orderInfo += "&it_b_pay=\"30m\"";

        // 支付宝处理完请求后，当前页面跳转到商户指定页面的路径，可空
        orderInfo += "&return_url=\"m.alipay.com\"";

        // Same layout as the string AlipayTool builds, except that partner and seller come from
        // config; orderNum and price are inserted verbatim between the quotes.
        return orderInfo;
    }

    /**
     * get the sign type we use. 获取签名方式
     * 
     */
    public String getSignType() {
        return "sign_type=\"RSA\"";
    }

    /**
     * sign the order info. 对订单信息进行签名
     * 
     * @param content
     *            待签名订单信息
     */
    public String sign(String content) {
        // Uses RSA_PRIVATE as it currently stands, which pay assigns from config.
        return SignUtils.sign(content, RSA_PRIVATE);
    }
    
	 /**
     * call alipay sdk pay. 调用SDK支付
     * 
     */
    public void pay(String orderNum, String price) {
    	String orderInfo = getOrderInfo(orderNum, price);
    	// Must come before sign, which reads the static RSA_PRIVATE; because the field is static,
    	// a direct call to sign uses the key last set by any instance.
    	RSA_PRIVATE = config.getPriKey();
        String sign = sign(orderInfo);
        try {
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        // 完整的符合支付宝参数规范的订单信息
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
                + getSignType();

        // Runs on a new thread because PayTask.pay blocks; context must be an Activity for the
        // cast inside.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                com.alipay.sdk.app.PayTask alipay = new com.alipay.sdk.app.PayTask((Activity) context);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo);

                Message msg = new Message();
                // alipay result message code
                msg.what = Const.Message.MSG_ALIPAY_RESULT;
                msg.obj = result;
                // sendMessage delivers to the caller's Handler, so the result is processed on that
                // handler's thread and not on the worker.
                handler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
