/*
 * Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask -- a billing stand-in, not the library.
 * Nothing is paid: pay() answers "unpaid" (resultStatus 6001, the user cancelled) in Alipay's
 * result form  resultStatus={...};memo={...};result={}  unless a test's own call has set the
 * answer with the static setter setAnswer(String resultStatus) (e.g. "9000"); then it answers that
 * status in the same form. setAnswer(null) restores the default.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	/** 默认的结果：用户中途取消 */
	private static final String UNPAID = "6001";

	/** 测试设置的结果状态，null表示未支付 */
	private static volatile String answer;

	private Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 测试用：设置pay()回答的resultStatus；null恢复为未支付
	 */
	public static void setAnswer(String resultStatus) {
		answer = resultStatus;
	}

	/**
	 * 支付（在工作线程调用）：返回支付宝格式的结果
	 */
	public String pay(String payInfo) {
		// payInfo is ignored here: the answer depends only on the static setting, while the real
		// SDK processes the order string.
		String status = answer != null ? answer : UNPAID;
		return "resultStatus={" + status + "};memo={" + memo(status) + "};result={}";
	}

	/**
	 * 支付宝结果码的说明
	 */
	private static String memo(String status) {
		if ("9000".equals(status)) {
			return "订单支付成功";
		} else if ("8000".equals(status)) {
			return "正在处理中";
		} else if ("4000".equals(status)) {
			return "订单支付失败";
		} else if ("6001".equals(status)) {
			return "用户中途取消";
		} else if ("6002".equals(status)) {
			return "网络连接出错";
		}
		return "";
	}
}
