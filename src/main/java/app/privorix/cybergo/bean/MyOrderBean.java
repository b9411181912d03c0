/*
 * One row of the order list, where a single order spans several rows: the row carrying address is
 * the first of its order and the row carrying order_price is the last. The other fields describe
 * the single item shown on that row, and wifiDays applies to wifi orders. Apart from id, which has
 * no getter, every value is text.
 */
package app.privorix.cybergo.bean;

/**
 * 我的订单的一行。id is 0; every string starts null, because the adapter tells the first and last row of
 * an order by which of them are set.
 */
public class MyOrderBean {
	private int id;// 订单id
	private String orderType;// 订单类型 1商品 2wifi 3旅游
	private String order_no;// 订单号
	private String address;// 地址，只在订单的第一行
	private String status;// 订单状态
	private String order_price;// 订单总价，只在订单的最后一行
	private String order_img;// 图片地址
	private String order_name;// 名称
	private String goodInfo;// 商品简介
	private String goodPrice;// 商品价格
	private String goodsNum;// 商品数量
	private String wifiDays;// wifi天数

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Text such as "1", "2" or "3", so compare it with equals.
	 */
	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getOrder_no() {
		return order_no;
	}

	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}

	public String getAddress() {
		return address;
	}

	/**
	 * Leave this null on all rows but the first of an order; setting it elsewhere makes that row
	 * look like the start of an order.
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getOrder_price() {
		return order_price;
	}

	/**
	 * Leave this null on all rows but the last of an order; setting it elsewhere makes that row
	 * look like the end of an order.
	 */
	public void setOrder_price(String order_price) {
		this.order_price = order_price;
	}

	public String getOrder_img() {
		return order_img;
	}

	public void setOrder_img(String order_img) {
		this.order_img = order_img;
	}

	public String getOrder_name() {
		return order_name;
	}

	public void setOrder_name(String order_name) {
		this.order_name = order_name;
	}

	public String getGoodInfo() {
		return goodInfo;
	}

	public void setGoodInfo(String goodInfo) {
		this.goodInfo = goodInfo;
	}

	public String getGoodPrice() {
		return goodPrice;
	}

	public void setGoodPrice(String goodPrice) {
		this.goodPrice = goodPrice;
	}

	public String getGoodsNum() {
		return goodsNum;
	}

	public void setGoodsNum(String goodsNum) {
		this.goodsNum = goodsNum;
	}

	public String getWifiDays() {
		return wifiDays;
	}

	public void setWifiDays(String wifiDays) {
		this.wifiDays = wifiDays;
	}
}
