/*
 * Signs a string for an order: the Base64 PKCS#8 key is decoded into an RSA private key, the
 * content's UTF-8 bytes are signed with SHA1WithRSA, and the signature is returned as Base64.
 */
package com.telmenix.wash.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 订单信息的RSA签名（sign_type="RSA"，即SHA1WithRSA）
 */
public class SignUtils {

	private static final String ALGORITHM = "RSA";

	private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

	/**
	 * @param content 待签名内容
	 * @param privateKey base64编码的pkcs8私钥
	 * @return base64编码的签名，失败返回null
	 */
	public static String sign(String content, String privateKey) {
		try {
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			PrivateKey priKey = KeyFactory.getInstance(ALGORITHM).generatePrivate(keySpec);

			Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
			signature.initSign(priKey);
			signature.update(content.getBytes("UTF-8"));

			// NO_WRAP yields the signature as one unbroken line with no newlines inserted.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			// Any failure, such as an undecodable key or an unavailable algorithm, is printed and
			// leads to null, so callers must check the result.
			e.printStackTrace();
		}
		return null;
	}
}
