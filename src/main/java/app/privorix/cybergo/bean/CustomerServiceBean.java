/*
 * Read-only holder for one customer service contact; with private fields and no setters, it can
 * only be filled reflectively, as Gson does.
 */
package app.privorix.cybergo.bean;

/**
 * 客服，由Gson填充，字段名即JSON的key。All fields are strings and null until filled.
 */
public class CustomerServiceBean {
	private String service_type;// 1微信 2QQ 3电话
	private String service_tel;// 号码
	private String service_name;// 名称
	private String service_img;// 图标（相对地址）
	private String service_date;// 服务时间

	/**
	 * The type is text, e.g. "3" rather than 3, so comparisons need equals.
	 */
	public String getService_type() {
		return service_type;
	}

	public String getService_tel() {
		return service_tel;
	}

	public String getService_name() {
		return service_name;
	}

	public String getService_img() {
		return service_img;
	}

	public String getService_date() {
		return service_date;
	}
}
