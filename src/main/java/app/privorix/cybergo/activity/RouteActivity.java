/*
 * Lists car, bus and walking routes to a destination and returns the route the user taps. The
 * three route sets arrive as JSON array strings in intent extras, are parsed into separate lists
 * once in init, and the bus list is shown first. Tapping a mode icon swaps the list adapter and
 * records the mode in table, which the item click handler uses to pick the list and report an
 * index and mode back through setResult. getLocation and onActivityResult handle picking start,
 * end and via points, clearing any field that ends up equal to the newly chosen one.
 */
package app.privorix.cybergo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.privorix.cybergo.adapter.BusLineAdapter;
import app.privorix.cybergo.bean.RouteBean;
import app.privorix.cybergo.util.MyActivityManager;

import com.talrolor.go.jp.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteActivity extends MyActivity implements View.OnClickListener {
	private TextView titleCenter;
	private ImageView titleLeft;
	private ImageView driving;
	private ImageView bus;
	private ImageView walk;
	private TextView fromLocation;
	private TextView toLocation;
	private TextView centerLocation;
	private ImageView openClose;
	/**
	 * Current mode: 1 car, 2 bus, 3 walk. It starts at 2 because init shows the bus list, and it
	 * must always name the list the adapter is showing.
	 */
	private int table = 2;

	private ListView listView;

	private Intent intent;

	private List<RouteBean> busList;
	private List<RouteBean> carList;
	private List<RouteBean> walkList;
	private BusLineAdapter adapter;
	
	/**
	 * Placeholder shown when the selected mode has no routes.
	 */
	private RelativeLayout wp_line_no_line;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route);
		MyActivityManager mam = MyActivityManager.getInstance();
		mam.pushOneActivity(this);
		intent = getIntent();
		initView();
		init();
	}

	public void initView() {
		wp_line_no_line = (RelativeLayout) findViewById(R.id.wp_line_no_line);
		titleLeft = (ImageView) findViewById(R.id.title_left);
		titleCenter = (TextView) findViewById(R.id.title_center);
		driving = (ImageView) findViewById(R.id.driving);
		bus = (ImageView) findViewById(R.id.bus);
		walk = (ImageView) findViewById(R.id.walk);
		fromLocation = (TextView) findViewById(R.id.from_location);
		toLocation = (TextView) findViewById(R.id.to_location);
		centerLocation = (TextView) findViewById(R.id.center_location);
		openClose = (ImageView) findViewById(R.id.open_close);
		listView = (ListView) findViewById(R.id.history_location_list);
		/*** 点击列表项返回所选路线 ***/
		listView.setOnItemClickListener(new ListItemOnClick());
		driving.setOnClickListener(this);
		bus.setOnClickListener(this);
		walk.setOnClickListener(this);
		titleLeft.setOnClickListener(this);
	}

	public void init() {
		toLocation.setText(intent.getStringExtra("toLocation"));
		titleCenter.setText(intent.getStringExtra("toLocation"));
		busList = new ArrayList<RouteBean>();
		carList = new ArrayList<RouteBean>();
		walkList = new ArrayList<RouteBean>();
		// Each parser appends to its list; a JSONException stops that parser but keeps the entries
		// already added.
		carRoutePath();
		busRoutePath();
		walkRoutePath();
		bus();
	}

	public void car() {
		// Each mode switch builds a fresh adapter over the stored list, so the three lists are
		// parsed only once.
		if(carList.size() == 0){
			wp_line_no_line.setVisibility(View.VISIBLE);
		} else {
			wp_line_no_line.setVisibility(View.GONE);
		}
		adapter = new BusLineAdapter(this, carList, R.layout.bus_line_item);
		listView.setAdapter(adapter);
	}

	public void bus() {
		if(busList.size() == 0){
			wp_line_no_line.setVisibility(View.VISIBLE);
		} else {
			wp_line_no_line.setVisibility(View.GONE);
		}
		adapter = new BusLineAdapter(this, busList, R.layout.bus_line_item);
		listView.setAdapter(adapter);
	}

	public void walk() {
		if(walkList.size() == 0){
			wp_line_no_line.setVisibility(View.VISIBLE);
		} else {
			wp_line_no_line.setVisibility(View.GONE);
		}
		adapter = new BusLineAdapter(this, walkList, R.layout.bus_line_item);
		listView.setAdapter(adapter);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	public void onClick(View v) {
		// All three icons are reset to gray first so only the tapped mode is highlighted
		// afterwards.
		driving.setImageResource(R.drawable.wp_line_car_gray);
		bus.setImageResource(R.drawable.wp_line_bus_gray);
		walk.setImageResource(R.drawable.wp_line_people_gray);
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.driving:
			driving.setImageResource(R.drawable.wp_line_car_red);
			car();
			// table is updated together with the adapter so item positions map into the list on
			// screen.
			table = 1;
			break;
		case R.id.bus:
			bus.setImageResource(R.drawable.wp_line_bus_red);
			bus();
			table = 2;
			break;
		case R.id.walk:
			walk.setImageResource(R.drawable.wp_line_people_red);
			walk();
			table = 3;
			break;
		default:
			break;
		}
	}

	public void carRoutePath() {
		JSONArray routes;
		try {
			routes = new JSONArray(intent.getStringExtra("carRoute"));
			for (int i = 0; i < routes.length(); i++) {
				JSONObject route = routes.getJSONObject(i);
				RouteBean routBean = new RouteBean();
				routBean.setIndex(route.getInt("index"));
				// Car and walk routes store their summary as the transit name and leave walk
				// distance empty; bus routes read transit_name and walk_distance instead.
				routBean.setTransit_name(route.getString("summary"));
				routBean.setDuration_time(route.getString("duration_time"));
				routBean.setRouteDistance(route.getString("routeDistance"));
				routBean.setWalk_distance("");
				carList.add(routBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void busRoutePath() {
		JSONArray routes;
		try {
			routes = new JSONArray(intent.getStringExtra("busRoute"));
			for (int i = 0; i < routes.length(); i++) {
				JSONObject route = routes.getJSONObject(i);
				RouteBean routBean = new RouteBean();
				routBean.setIndex(route.getInt("index"));
				routBean.setDuration_time(route.getString("duration_time"));
				routBean.setRouteDistance(route.getString("routeDistance"));
				routBean.setTransit_name(route.getString("transit_name"));
				routBean.setWalk_distance(route.getString("walk_distance"));
				busList.add(routBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void walkRoutePath() {
		JSONArray routes;
		try {
			routes = new JSONArray(intent.getStringExtra("walkRoute"));
			for (int i = 0; i < routes.length(); i++) {
				JSONObject route = routes.getJSONObject(i);
				RouteBean routBean = new RouteBean();
				routBean.setIndex(route.getInt("index"));
				routBean.setTransit_name(route.getString("summary"));
				routBean.setDuration_time(route.getString("duration_time"));
				routBean.setRouteDistance(route.getString("routeDistance"));
				routBean.setWalk_distance("");
				walkList.add(routBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The view id passed as id becomes the request code that onActivityResult matches against.
	 */
	public void getLocation(String location, String hint, int id) {
		// This replaces the intent field holding the launching extras; init has already read them
		// by then.
		this.intent = new Intent(this, GetLocationActivity.class);
		intent.putExtra("location", location);
		intent.putExtra("hint", hint);
		this.startActivityForResult(intent, id);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A new start or end point clears the other field if it holds the same text, then hides
		// and empties the via point.
		if (requestCode == R.id.from_location) {
			if (resultCode == RESULT_OK) {
				fromLocation.setText(data.getStringExtra("location"));
				fromLocation.setTextColor(Color.BLUE);
				defultLocation(fromLocation, toLocation);
				centerLocation.setVisibility(View.GONE);
				centerLocation.setText("");
				openClose.setImageResource(R.drawable.close);
			}
		} else if (requestCode == R.id.to_location) {
			if (resultCode == RESULT_OK) {
				toLocation.setText(data.getStringExtra("location"));
				toLocation.setTextColor(Color.BLUE);
				defultLocation(toLocation, fromLocation);
				centerLocation.setVisibility(View.GONE);
				centerLocation.setText("");
				openClose.setImageResource(R.drawable.close);
			}
		} else if (requestCode == R.id.center_location) {
			if (resultCode == RESULT_OK) {
				centerLocation.setText(data.getStringExtra("location"));
				centerLocation.setTextColor(Color.BLUE);
				// A via point equal to either the start or the end clears that field.
				defultLocation(centerLocation, fromLocation);
				defultLocation(centerLocation, toLocation);
			}
		}
	}

	/**
	 * Compares the displayed text exactly; for example, choosing "Station" as start when the end
	 * already reads "Station" leaves the end empty.
	 */
	public void defultLocation(TextView change, TextView noChange) {
		if (change.getText().toString().equals(noChange.getText().toString())) {
			noChange.setText("");
		}
	}

	/**
	 * Returns the chosen route's own index field, not the row position, both as strings; on the
	 * bus tab, tapping row 0 whose index is 3 returns index "3" and mode "2".
	 */
	public final class ListItemOnClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			Intent intent = new Intent();
			if (table == 1) {
				intent.putExtra("index",
						carList.get(position).getIndex() + "");
			} else if (table == 2) {
				intent.putExtra(
						"index",
						busList.get(position).getIndex()
								+ "");
			} else {
				intent.putExtra("index",
						walkList.get(position).getIndex() + "");
			}
			intent.putExtra("mode", table + "");
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
