/*
 * Holds one record with an id, a sort value, a name, a fee, a type, a location name and a location
 * id. Each field has a getter and setter that store values as given with no checks. Unset numbers
 * stay 0 and unset strings stay null.
 */
package app.privorix.cybergo.bean;

public class MealPackage {
	private int id;
	private int sort;
	private String pak_name;
	/**
	 * Stored as a double, unlike the ShopBean buy price, which arrives as a string and has to be
	 * parsed.
	 */
	private double pak_fee;
	private String pak_type;
	private String loc_name_cn;
	private int location_id;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getSort() {
		return sort;
	}
	public void setSort(int sort) {
		this.sort = sort;
	}
	public String getPak_name() {
		return pak_name;
	}
	public void setPak_name(String pak_name) {
		this.pak_name = pak_name;
	}
	public double getPak_fee() {
		return pak_fee;
	}
	public void setPak_fee(double pak_fee) {
		this.pak_fee = pak_fee;
	}
	public String getPak_type() {
		return pak_type;
	}
	public void setPak_type(String pak_type) {
		this.pak_type = pak_type;
	}
	public String getLoc_name_cn() {
		return loc_name_cn;
	}
	public void setLoc_name_cn(String loc_name_cn) {
		this.loc_name_cn = loc_name_cn;
	}
	public int getLocation_id() {
		return location_id;
	}
	public void setLocation_id(int location_id) {
		this.location_id = location_id;
	}
}
