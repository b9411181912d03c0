/*
 * Generic row holding an id, a linked goods id, a name, a price and an image, for layouts that
 * show either a remote picture or a local one.
 */
package app.privorix.cybergo.bean;

/**
 * Shared holder for image + name + price items. Every field is null until set; imgUrl must stay
 * null when unused, since a null imgUrl means imgId is shown instead.
 */
public class PublicBean {
	private String id;// id
	private String othId;// 关联的商品id
	private String name;// 名称
	private String price;// 价格
	private String imgUrl;// 图片地址
	private String imgId;// 本地图片资源id

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * othId can be set but has no getter here, so it is only stored.
	 */
	public void setOthId(String othId) {
		this.othId = othId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	/**
	 * Only null selects the local image; any other value, including one that fails to load, keeps
	 * the remote address in use.
	 */
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getImgId() {
		return imgId;
	}
}
