/*
 * Carries one recommended merchant for a list row: image, shop name, address, distance, star level
 * and discount type, together with its id and merchant type.
 */
package app.privorix.cybergo.bean;

/**
 * 推荐商户。id, level and type are 0 and strings null until set.
 */
public class FoodRecommendBean {
	private int id;// 商户id
	private String imageId;// 图片地址
	private String store;// 店名
	private String address;// 地址
	/**
	 * Distance is kept as text exactly as it was set; no unit or rounding is applied here.
	 */
	private String distance;// 距离
	/**
	 * 0 is both the unset value and a possible level, so an unset bean reads as zero stars.
	 */
	private int level;// 星级
	private String discount_type;// 优惠类型，3可预约
	private int type;// 商户类型

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getStore() {
		return store;
	}

	public void setStore(String store) {
		this.store = store;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * Held as text, so the bookable case is found by comparing with "3" using equals.
	 */
	public String getDiscount_type() {
		return discount_type;
	}

	public void setDiscount_type(String discount_type) {
		this.discount_type = discount_type;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
