/*
 * One banner or list entry: an image plus a target, where target_type picks what kind of thing
 * target_id and target_title refer to. Every value is text, e.g. a target_type of "2", so
 * comparisons need equals; with no setters the bean is only filled reflectively.
 */
package app.privorix.cybergo.bean;

/**
 * 首页、商城轮播和列表项，由Gson填充，字段名即JSON的key。All fields are strings and null until filled.
 */
public class IndexBeanN {
	private String id;// id
	private String img;// 图片（相对地址）
	private String target_type;// 跳转类型 1优惠 2商品 3文章 4h5 5商户
	private String target_id;// 跳转目标id
	private String target_title;// 跳转目标标题
	private String loc_type;// 商户类型
	private String discount_type;// 优惠类型

	public String getId() {
		return id;
	}

	public String getImg() {
		return img;
	}

	public String getTarget_type() {
		return target_type;
	}

	public String getTarget_id() {
		return target_id;
	}

	public String getTarget_title() {
		return target_title;
	}

	public String getLoc_type() {
		return loc_type;
	}

	public String getDiscount_type() {
		return discount_type;
	}
}
