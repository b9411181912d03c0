/*
 * One promotion row with an image, a name and a category; id is the value that identifies the
 * promotion.
 */
package app.privorix.cybergo.bean;

/**
 * 优惠列表项。id and category are 0 and strings null until set.
 */
public class PromotionBean {
	private int id;// 优惠id
	private String imageUrl;// 图片地址
	private String promotionName;// 优惠名称
	private int category;// 优惠类型，2为wifi

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getPromotionName() {
		return promotionName;
	}

	public void setPromotionName(String promotionName) {
		this.promotionName = promotionName;
	}

	/**
	 * Tested against 2 for wifi; any other value, including the unset 0, is treated as not wifi.
	 */
	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}
}
