/*
 * Pairs a goods category's name and id with a selection flag; the flag is plain state, so keeping
 * only one category checked is up to the code calling setCheck.
 */
package app.privorix.cybergo.bean;

/**
 * 购物车商品分类。name null, typeId 0 and check false until set.
 */
public class GoodsType {
	private String name;// 分类名
	private int typeId;// 分类id
	private boolean check;// 是否选中

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
