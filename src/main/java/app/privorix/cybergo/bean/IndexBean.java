/*
 * One guide or recommendation row: a title, an image address, a merchant type and an id.
 */
package app.privorix.cybergo.bean;

/**
 * 攻略、推荐列表项。id starts at -1, so a placeholder row that never got an id is not clickable.
 */
public class IndexBean {
	private int id = -1;// id
	private String title;// 标题
	private String imageUrl;// 图片地址
	private int type;// 商户类型

	/**
	 * Because unset is -1, a real id of 0 stays distinguishable from a row that was never given an
	 * id.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
