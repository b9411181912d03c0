/*
 * Holds one delivery address that can be passed between screens as a Serializable and turned to
 * and from JSON by Gson. Several fields, namely city, isdefault, createdate, cityName and
 * user_name, have setters but no getters. Gson reads and writes fields directly, so these still go
 * into and come back out of the JSON even though nothing here returns them.
 */
package app.privorix.cybergo.bean;

import java.io.Serializable;

/**
 * 收货地址。id starts at -1, meaning no address; other strings are null and isdefault is 0 until set.
 * Field names are the JSON keys, because the list is written out with Gson and read back by key.
 */
public class AddressBean implements Serializable {
	private int id = -1;// 地址id，-1表示没有地址
	private String username;// 收货人
	private String user_tel;// 电话
	private String postcode;// 邮编
	private String province;// 省id
	private String address;// 详细地址
	private String city;// 市
	private int isdefault;// 1为默认地址
	private String createdate;// 创建时间
	private String provinceName;// 省名
	private String cityName;// 市名
	private String user_name;// 用户名
	private String country;// 国家 1日本 2中国
	private int rightRowType;// 右侧箭头的图片

	/**
	 * Callers compare against -1 to detect an empty bean; 0 is not reserved and is an ordinary id.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUser_tel() {
		return user_tel;
	}

	public void setUser_tel(String user_tel) {
		this.user_tel = user_tel;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * Any value other than 1 means not the default; a new bean starts at 0, so it is non-default
	 * until set.
	 */
	public void setIsdefault(int isdefault) {
		this.isdefault = isdefault;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	/**
	 * The country code is text such as "1" or "2", so it must be compared with equals, not ==.
	 */
	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public int getRightRowType() {
		return rightRowType;
	}

	/**
	 * This is row display state, not part of the address, but as an ordinary field it is still
	 * written out by both Gson and Java serialization.
	 */
	public void setRightRowType(int rightRowType) {
		this.rightRowType = rightRowType;
	}
}
