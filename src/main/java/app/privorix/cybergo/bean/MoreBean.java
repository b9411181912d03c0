/*
 * One guide article row with title, summary and image address. category has only a setter, so it
 * is stored but never read through this class.
 */
package app.privorix.cybergo.bean;

/**
 * 攻略文章。id starts at -1, meaning the "no data" placeholder row.
 */
public class MoreBean {
	private int id = -1;// 文章id
	private int category;// 分类
	private String info;// 摘要
	private String title;// 标题
	private String imageUrl;// 图片地址

	/**
	 * Callers compare with -1 to tell the placeholder row apart; 0 is an ordinary article id.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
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
}
