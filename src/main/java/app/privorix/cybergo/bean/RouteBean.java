/*
 * Holds one route option: an int index plus transit name, walking distance, route distance and
 * duration, all kept as strings. Any units or formatting come from whoever sets them. The class
 * has only getters and setters, with no checks.
 */
package app.privorix.cybergo.bean;

public class RouteBean {
	private int index;
	private String transit_name;
	private String walk_distance;
	private String routeDistance;
	private String duration_time;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getTransit_name() {
		return transit_name;
	}

	public void setTransit_name(String transit_name) {
		this.transit_name = transit_name;
	}

	public String getWalk_distance() {
		return walk_distance;
	}

	public void setWalk_distance(String walk_distance) {
		this.walk_distance = walk_distance;
	}

	public String getRouteDistance() {
		return routeDistance;
	}

	public void setRouteDistance(String routeDistance) {
		this.routeDistance = routeDistance;
	}

	public String getDuration_time() {
		return duration_time;
	}

	public void setDuration_time(String duration_time) {
		this.duration_time = duration_time;
	}
}
