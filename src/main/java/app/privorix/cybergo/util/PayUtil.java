/*
 * Builds the order string for a mobile payment request and signs it. getOrderInfo cleans and
 * bounds the text fields, then joins key="value" pairs with &. sign computes SHA1withRSA over the
 * UTF-8 bytes with the PKCS#8 key decoded from Base64, and returns the Base64 signature on one
 * line, or "" on any failure. getSignType gives the matching pair to append.
 */
package app.privorix.cybergo.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Locale;

/**
 * 支付宝订单信息与签名
 */
public class PayUtil {

	// 商户PID（签约后填写）
	private static final String PARTNER = "YOUR_ALIPAY_PARTNER";
	// 商户收款账号（签约后填写）
	private static final String SELLER = "YOUR_ALIPAY_SELLER";
	// 商户私钥，pkcs8格式（签约后填写；签名最好放在服务端）
	private static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";
	// 服务器异步通知地址（签约后填写）
	private static final String NOTIFY_URL = "YOUR_NOTIFY_URL";

	private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

	/**
	 * 创建订单信息
	 * 
	 * @param subject 商品名称
	 * @param body 商品详情
	 * @param price 商品金额
	 * @param outTradeNo 商户订单号
	 */
	public String getOrderInfo(String subject, String body, String price, String outTradeNo) {
		// 没有商品名称时用商品详情
		subject = clean(subject);
		body = clean(body);
		if (subject.equals("")) {
			// Each field falls back to the other, and if both are empty both take the fixed
			// default title.
			subject = body.equals("") ? "趣玩订单" : body;
		}
		if (body.equals("")) {
			body = subject;
		}
		// Truncation counts Java chars, so a 200-character subject keeps its first 128.
		if (subject.length() > 128) {
			subject = subject.substring(0, 128);
		}
		if (body.length() > 512) {
			body = body.substring(0, 512);
		}

		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";
		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + outTradeNo + "\"";
		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";
		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";
		// 商品金额
		orderInfo += "&total_fee=" + "\"" + formatPrice(price) + "\"";
		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + NOTIFY_URL + "\"";
		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";
		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";
		// 未付款交易的超时时间
		orderInfo += "&it_b_pay=\"30m\"";
		return orderInfo;
	}

	/**
	 * 对订单信息签名（RSA/SHA1，Base64）；私钥无效时返回""
	 */
	public String sign(String content) {
		try {
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64.decode(RSA_PRIVATE,
					Base64.DEFAULT));
			KeyFactory keyf = KeyFactory.getInstance("RSA");
			PrivateKey priKey = keyf.generatePrivate(priPKCS8);
			Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
			signature.initSign(priKey);
			signature.update(content.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			// 没有配置商户私钥
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 签名方式
	 */
	public String getSignType() {
		return "sign_type=\"RSA\"";
	}

	// 去掉Html标签和引号
	private String clean(String str) {
		if (str == null) {
			return "";
		}
		// Values are wrapped in double quotes in the order string, so quotes are removed; for
		// example <b>Tea&nbsp;"A"</b> becomes Tea A.
		return str.replaceAll("<[^>]*>", "").replace("\"", "").replace("&nbsp;", " ").trim();
	}

	// 金额保留两位小数
	private String formatPrice(String price) {
		try {
			// Locale.US keeps the decimal point, so "12.5" gives 12.50 in any locale. Text that
			// does not parse is returned unchanged, and null becomes empty.
			return String.format(Locale.US, "%.2f", Double.parseDouble(price));
		} catch (Exception e) {
			return price == null ? "" : price;
		}
	}
}
