/*
 * Builds an Alipay order string from hard-coded partner and seller values, signs it, and runs the
 * SDK PayTask on a worker thread. pay calls getOrderInfo and then sign, appends the URL-encoded
 * signature and getSignType, and hands the combined string to the SDK. The blocking SDK result
 * comes back through mHandler, which turns its resultStatus into a toast on the thread that
 * created the tool.
 */
package com.telmenix.wash.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AlipayTool {
	// 商户PID
	private final   String PARTNER = "YOUR_ALIPAY_PARTNER_ID";
	// 商户收款账号
	private final   String SELLER = "seller@shop.example";
	// 商户私钥，pkcs8格式
	private static  String RSA_PRIVATE;
	// 支付回调地址
	private static final  String notifyUrl = "http://notify.msp.hk/notify.htm";
	/**
	 * Message codes for mHandler: SDK_PAY_FLAG carries the raw payment result string, and
	 * SDK_CHECK_FLAG carries a value shown in a toast.
	 */
	private static final  int SDK_PAY_FLAG = 1;
	private static final  int SDK_CHECK_FLAG = 2;
	/**
	 * Must be an Activity, because the worker thread casts it for PayTask; it is also the context
	 * used for toasts.
	 */
	Context context;
	public AlipayTool(Context context){
		this.context = context;
	}
	
	 /**
     * call alipay sdk pay. 调用SDK支付
     * 
     */
    public void pay(String orderNum, String price) {
        String orderInfo = getOrderInfo(orderNum, price);
        // The signature covers orderInfo exactly as built, so sign and sign_type are appended only
        // afterwards and stay outside the signed text.
        String sign = sign(orderInfo);
        try {
            // Encoded as UTF-8 so it can sit inside the quoted sign field; UTF-8 is always
            // supported in Java, so the catch is not reached in practice.
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // 完整的符合支付宝参数规范的订单信息
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
                + getSignType();

        // The SDK call blocks until the payment UI finishes, so it runs off the calling thread.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                com.alipay.sdk.app.PayTask alipay = new com.alipay.sdk.app.PayTask((Activity) context);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo);

                // The result is passed back through mHandler, so the toasts are shown on the
                // handler's thread and not on the worker.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * create the order info. 创建订单信息
     *
     */
    public String getOrderInfo(String orderNum, String price) {

        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + PARTNER + "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + SELLER + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + orderNum + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + "懒到家洗衣服务" + "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + "用户洗衣信息" + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + price + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + notifyUrl + "\"";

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

        // Each value is wrapped in double quotes and joined with ampersands, with no escaping; for
        // example, orderNum A1 and price 0.01 give ...&out_trade_no="A1"&...&total_fee="0.01"&...
        return orderInfo;
    }

    /**
     * get the sign type we use. 获取签名方式
     * 
     */
    public String getSignType() {
        // pay appends this after the signature, so it lies outside the signed content.
        return "sign_type=\"RSA\"";
    }

    /**
     * sign the order info. 对订单信息进行签名
     * 
     * @param content
     *            待签名订单信息
     */
    public String sign(String content) {
        return SignUtils.sign(content, RSA_PRIVATE);
    }
    
    /**
     * Created as a field initializer, so it binds to the Looper of the thread running the
     * constructor; constructing the tool on a thread without a Looper makes Handler() throw.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Each status only shows a toast; the tool keeps no record of the outcome.
            case SDK_PAY_FLAG: {
                // PayResult wraps the raw string returned by PayTask.pay and exposes its
                // resultStatus.
                PayResult payResult = new PayResult((String) msg.obj);

                String resultStatus = payResult.getResultStatus();

                // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                if (TextUtils.equals(resultStatus, "9000")) {
                    Toast.makeText(AlipayTool.this.context, "支付成功", Toast.LENGTH_SHORT).show();
                } else {
                    // 判断resultStatus 为非“9000”则代表可能支付失败
                    // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                    if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(AlipayTool.this.context, "支付结果确认中",
                                Toast.LENGTH_SHORT).show();

                    } else {
                        // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                        Toast.makeText(AlipayTool.this.context, "支付失败",
                                Toast.LENGTH_SHORT).show();

                    }
                }
                break;
            }
            // Shows whatever object the message carries, appended to the prompt text.
            case SDK_CHECK_FLAG: {
                Toast.makeText(AlipayTool.this.context,
                        "检查结果为：" + msg.obj, Toast.LENGTH_SHORT)
                        .show();
                break;
            }
            // Other message codes are ignored.
            default:
                break;
            }
        };
    };
}
