package app.privorix.cybergo.bean;

/**
 * 下拉筛选项。id is 0 (the "all" row) and name null until set.
 */
public class SpinnerBean {
	private int id;// id，0为全部
	private String name;// 名称

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
