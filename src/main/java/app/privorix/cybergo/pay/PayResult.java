/*
 * Splits a raw pay result on semicolons and keeps the text inside the braces of resultStatus and
 * result. Other parts such as memo are ignored, and both fields stay null when the input is empty
 * or lacks them.
 */
package app.privorix.cybergo.pay;

import android.text.TextUtils;

/**
 * 支付宝返回的支付结果：resultStatus={9000};memo={...};result={...}
 */
public class PayResult {

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		String[] resultParams = rawResult.split(";");
		for (String resultParam : resultParams) {
			if (resultParam.startsWith("resultStatus=")) {
				resultStatus = getValue(resultParam, "resultStatus");
			} else if (resultParam.startsWith("result=")) {
				result = getValue(resultParam, "result");
			}
		}
	}

	/**
	 * 取 key={value} 里的value
	 */
	private String getValue(String content, String key) {
		String prefix = key + "={";
		int start = content.indexOf(prefix);
		// The last closing brace is used, so nested braces survive: result={a={b}} gives a={b}.
		// Without a closing brace after the prefix, the value is empty.
		int end = content.lastIndexOf("}");
		if (start < 0 || end < start + prefix.length()) {
			return "";
		}
		return content.substring(start + prefix.length(), end);
	}

	/**
	 * 支付状态：9000成功，8000等待确认，其他失败
	 */
	public String getResultStatus() {
		return resultStatus;
	}

	/**
	 * 支付结果及签名
	 */
	public String getResult() {
		return result;
	}
}
