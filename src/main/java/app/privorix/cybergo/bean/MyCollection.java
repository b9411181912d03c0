/*
 * One saved favourite: the collection record's id, the saved object's id and type, the fields
 * shown in its row, and an edit flag for the list's editing mode.
 */
package app.privorix.cybergo.bean;

/**
 * 我的收藏。id starts at -1, meaning the "no collection" placeholder row; edit starts false.
 */
public class MyCollection {
	private int id = -1;// 收藏id
	private int thingId;// 收藏对象id
	private int type;// 收藏类型
	private String imageUrl;// 图片地址
	private String info;// 简介
	private String name;// 名称
	private String discount_type;// 优惠类型
	private boolean edit;// 是否编辑状态

	/**
	 * The collection record's own id, which is a separate value from thingId, the id of the saved
	 * object.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getThingId() {
		return thingId;
	}

	public void setThingId(int thingId) {
		this.thingId = thingId;
	}

	/**
	 * The type says what kind of object thingId points to; it starts at 0 until set.
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDiscount_type() {
		return discount_type;
	}

	public void setDiscount_type(String discount_type) {
		this.discount_type = discount_type;
	}

	/**
	 * This is view state stored alongside the data, so toggling edit mode means updating the flag
	 * on every bean in the list.
	 */
	public boolean isEdit() {
		return edit;
	}

	public void setEdit(boolean edit) {
		this.edit = edit;
	}
}
