/*
 * One merchant marker for the map, with id, name, address, merchant type and coordinates.
 */
package app.privorix.cybergo.bean;

/**
 * 地图上的商户点。id is 0 and strings null until set.
 */
public class LocationBean {
	private int id;// 商户id
	private String loc_name;// 商户名
	private String loc_info;// 地址
	private String latitude;// 纬度
	private String longitude;// 经度
	private String loc_type;// 商户类型

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLoc_name() {
		return loc_name;
	}

	public void setLoc_name(String loc_name) {
		this.loc_name = loc_name;
	}

	public String getLoc_info() {
		return loc_info;
	}

	public void setLoc_info(String loc_info) {
		this.loc_info = loc_info;
	}

	/**
	 * Latitude and longitude are kept as text and must be parsed, for example with
	 * Double.parseDouble, before building a map position; both stay null until set.
	 */
	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	/**
	 * Merchant type as text, unlike the int type fields of the other merchant beans, so it is
	 * compared with equals.
	 */
	public String getLoc_type() {
		return loc_type;
	}

	public void setLoc_type(String loc_type) {
		this.loc_type = loc_type;
	}
}
