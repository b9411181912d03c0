/*
 * One in-box message: a title, a summary for the list, the full content and a date as text. id can
 * be set but has no getter, so it is only stored.
 */
package app.privorix.cybergo.bean;

/**
 * 站内信。id is 0 and strings null until set.
 */
public class MessageBean {
	private int id;// id
	private String title;// 标题
	private String content;// 内容
	private String summary;// 摘要
	private String time;// 时间 yyyy-MM-dd

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	/**
	 * The date stays as text in the format noted on the field; nothing here parses or checks it.
	 */
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
