/*
 * Holds one card record: an int id and category, text fields for the card's name, info, usage
 * method, agreement, scope and activity time, several image address strings, a card number and a
 * discount type. Each field has a plain getter and setter with no checks, so any value, including
 * null, is stored as given.
 */
package app.privorix.cybergo.bean;

public class MyCardBean {
	/**
	 * No range is checked, and an unset category stays 0.
	 */
	private int category;
	/**
	 * Starting at -1 rather than 0 lets code tell a bean whose id was never set from one with id
	 * 0.
	 */
	private int id = -1;// 会员卡的id
	private String imageUrl;// 图片地址
	private String cardName;// 会员卡的名字
	private String cardInfo;// 卡片信息
	private String cardMethod;// 卡片使用方法
	private String cardAgreement;// 卡片协议
	private String applicationScope;// 卡片适用范围
	private String actionTime;// 卡片活动时间
	private String cardImgBack;
	// 变黑的图片
	private String cardImgUnactivate;
	// 活动底图
	private String cardImgActivate;
	// 条形码
	private String cardImgBarcode;
	// 卡号
	private String cardNum;
	/**
	 * Holds whatever discount type text is set; no values are checked here.
	 */
	private String discount_type;
	
	public String getDiscount_type() {
		return discount_type;
	}
	public void setDiscount_type(String discount_type) {
		this.discount_type = discount_type;
	}
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public String getCardInfo() {
		return cardInfo;
	}

	public void setCardInfo(String cardInfo) {
		this.cardInfo = cardInfo;
	}

	public String getCardMethod() {
		return cardMethod;
	}

	public void setCardMethod(String cardMethod) {
		this.cardMethod = cardMethod;
	}

	public String getActionTime() {
		return actionTime;
	}

	public void setActionTime(String actionTime) {
		this.actionTime = actionTime;
	}

	public String getApplicationScope() {
		return applicationScope;
	}

	public void setApplicationScope(String applicationScope) {
		this.applicationScope = applicationScope;
	}

	public String getCardImgBack() {
		return cardImgBack;
	}

	public void setCardImgBack(String cardImgBack) {
		this.cardImgBack = cardImgBack;
	}

	public String getCardAgreement() {
		return cardAgreement;
	}

	public void setCardAgreement(String cardAgreement) {
		this.cardAgreement = cardAgreement;
	}

	public String getCardImgUnactivate() {
		return cardImgUnactivate;
	}

	public void setCardImgUnactivate(String cardImgUnactivate) {
		this.cardImgUnactivate = cardImgUnactivate;
	}

	public String getCardImgActivate() {
		return cardImgActivate;
	}

	public void setCardImgActivate(String cardImgActivate) {
		this.cardImgActivate = cardImgActivate;
	}

	public String getCardImgBarcode() {
		return cardImgBarcode;
	}

	public void setCardImgBarcode(String cardImgBarcode) {
		this.cardImgBarcode = cardImgBarcode;
	}

	public String getCardNum() {
		return cardNum;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}

}
