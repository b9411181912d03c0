package app.privorix.cybergo.bean;

/**
 * 商品（购物车、订单、每日一购共用）。String fields are null and shopNum is 0 until set; select and edit start
 * false.
 */
public class ShopBean {
	private String id;// 购物车记录id
	private String shopId;// 商品id
	private String shopName;// 商品名称
	private String shopImgUrl;// 商品缩略图地址
	private String shopBigImgUrl;// 商品大图
	private String shopBuyPrice;// 购买价
	private String shopPrice;// 市场价
	private int shopNum;// 购买数量
	private String shopIntroduction;// 商品简介
	private String weight;// 重量
	private String priceTitle;// 规格
	private String goodsType;// 规格（订单页）
	private boolean select;// 是否选中
	private boolean edit;// 是否编辑状态

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getShopImgUrl() {
		return shopImgUrl;
	}

	public void setShopImgUrl(String shopImgUrl) {
		this.shopImgUrl = shopImgUrl;
	}

	public void setShopBigImgUrl(String shopBigImgUrl) {
		this.shopBigImgUrl = shopBigImgUrl;
	}

	public String getShopBuyPrice() {
		return shopBuyPrice;
	}

	public void setShopBuyPrice(String shopBuyPrice) {
		this.shopBuyPrice = shopBuyPrice;
	}

	public String getShopPrice() {
		return shopPrice;
	}

	public void setShopPrice(String shopPrice) {
		this.shopPrice = shopPrice;
	}

	public int getShopNum() {
		return shopNum;
	}

	public void setShopNum(int shopNum) {
		this.shopNum = shopNum;
	}

	public String getShopIntroduction() {
		return shopIntroduction;
	}

	public void setShopIntroduction(String shopIntroduction) {
		this.shopIntroduction = shopIntroduction;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getPriceTitle() {
		return priceTitle;
	}

	public void setPriceTitle(String priceTitle) {
		this.priceTitle = priceTitle;
	}

	public String getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(String goodsType) {
		this.goodsType = goodsType;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public boolean isEdit() {
		return edit;
	}

	public void setEdit(boolean edit) {
		this.edit = edit;
	}
}
