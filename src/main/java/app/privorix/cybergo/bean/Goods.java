/*
 * One shopping-cart line holding the record id, goods id, count, name, price, owner, weight and
 * thumbnail, all as text. goods_id, user_id and goodsWeight have setters but no getters, so they
 * are written into the bean and never read back through this class.
 */
package app.privorix.cybergo.bean;

/**
 * 购物车里的商品。Every field is a string and null until set.
 */
public class Goods {
	private String id;// 购物车记录id
	private String goods_id;// 商品id
	private String goods_num;// 数量
	private String goodsName;// 商品名称
	private String goodsPrice;// 价格
	private String user_id;// 用户id
	private String goodsWeight;// 重量
	private String goodsThumbnail;// 缩略图地址

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	/**
	 * The count is text, e.g. "2", and must be parsed before any arithmetic; null until set.
	 */
	public String getGoods_num() {
		return goods_num;
	}

	public void setGoods_num(String goods_num) {
		this.goods_num = goods_num;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	/**
	 * Also text, e.g. "120.0"; parse it before totalling, and expect null for an unset bean.
	 */
	public String getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setGoodsWeight(String goodsWeight) {
		this.goodsWeight = goodsWeight;
	}

	public String getGoodsThumbnail() {
		return goodsThumbnail;
	}

	public void setGoodsThumbnail(String goodsThumbnail) {
		this.goodsThumbnail = goodsThumbnail;
	}
}
