/*
 * Holds one Goods together with a boolean check flag, each through a plain getter and setter.
 */
package app.privorix.cybergo.bean;

public class GoodsCart {
	private Goods goods;
	private boolean isCheck;
	
	public Goods getGoods() {
		return goods;
	}
	public void setGoods(Goods goods) {
		this.goods = goods;
	}
	public boolean isCheck() {
		return isCheck;
	}
	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
	
	
}
