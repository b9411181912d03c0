/*
 * One coupon in the user's list: a name and an image address, with the -1 id also serving as the
 * flag for a text-only placeholder in MyCouponAdapter.
 */
package app.privorix.cybergo.bean;

/**
 * 我的优惠券。id starts at -1, so a placeholder row that shows only couponName is different from id 0.
 */
public class MyCouponBean {
	private int id = -1;// 优惠券id
	private String couponName;// 优惠券名称
	private String imageUrl;// 图片地址

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * On a placeholder row this holds the message text that is shown instead of an image.
	 */
	public String getCouponName() {
		return couponName;
	}

	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
