/*
 * Lists transit route options, inflating the given row layout for each new view and filling it
 * from RouteBean values on every bind. The line names arrive joined by '|' and are shown as an
 * arrow-separated chain.
 */
package app.privorix.cybergo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.privorix.cybergo.bean.RouteBean;

import com.talrolor.go.jp.R;

import java.util.ArrayList;
import java.util.List;

public class BusLineAdapter extends BaseAdapter {

	private List<RouteBean> list = new ArrayList<RouteBean>();
	private LayoutInflater inflater;
	private int resource;

	public BusLineAdapter(Context context, List<RouteBean> list, int resource) {
		this.resource = resource;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RouteBean bus = list.get(position);
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(resource, null);
			holder.busNum = (TextView) convertView.findViewById(R.id.bus_num);
			holder.allTime = (TextView) convertView.findViewById(R.id.all_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Each '|' becomes ' > ', and if any arrow results the last two characters are cut, so
		// "A|B|" becomes "A > B > " and is shown as "A > B ".
		String transit_name = bus.getTransit_name().replace("|", " > ");
		if (transit_name.indexOf(">") >= 0) {
			holder.busNum.setText(transit_name.substring(0, transit_name.length() - 2));
		} else {
			holder.busNum.setText(transit_name);
		}
		// Route distance, duration and walking distance are combined with the + operator into the
		// second text view, with no separator added here.
		holder.allTime.setText(bus.getRouteDistance() + bus.getDuration_time() + bus.getWalk_distance());
		return convertView;
	}

	private static class Holder {
		public TextView busNum;
		public TextView allTime;
	}
}
