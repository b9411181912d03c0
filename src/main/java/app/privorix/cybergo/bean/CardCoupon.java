/*
 * Plain holder for one card or coupon row shown by CardCouponAdapter; image must be a complete
 * address, since the adapter loads it as given.
 */
package app.privorix.cybergo.bean;

/**
 * 我的卡券列表项，type 2为优惠券，其余为会员卡。type and id are 0 and strings null until set.
 */
public class CardCoupon {
	private int type;// 类型
	private int id;// 卡或优惠券的id
	private String name;// 名称
	private String image;// 图片地址
	private String info;// 说明

	/**
	 * Tested against 2 to tell coupons from cards, so a bean whose type was never set (0) counts
	 * as a membership card.
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
