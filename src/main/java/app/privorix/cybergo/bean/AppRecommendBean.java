/*
 * Describes one recommended app: its icon address and description fill a list row, and appDownUrl
 * holds the link for that app.
 */
package app.privorix.cybergo.bean;

/**
 * 推荐应用。id is 0 and strings null until set.
 */
public class AppRecommendBean {
	private int id;// 应用id
	private String appIconUrl;// 图标地址
	private String appDescription;// 应用说明
	private String appDownUrl;// 下载地址

	/**
	 * id can be set but has no getter here, so it is only stored.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public String getAppIconUrl() {
		return appIconUrl;
	}

	public void setAppIconUrl(String appIconUrl) {
		this.appIconUrl = appIconUrl;
	}

	public String getAppDescription() {
		return appDescription;
	}

	public void setAppDescription(String appDescription) {
		this.appDescription = appDescription;
	}

	public String getAppDownUrl() {
		return appDownUrl;
	}

	public void setAppDownUrl(String appDownUrl) {
		this.appDownUrl = appDownUrl;
	}
}
