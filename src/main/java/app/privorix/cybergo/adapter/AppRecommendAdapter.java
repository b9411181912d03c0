/*
 * Binds a list of AppRecommendBean items to list rows, each showing the app's icon, loaded from
 * its address, and its description. Rows are inflated from the layout id passed to the
 * constructor. They are reused through a ViewHolder kept in the view's tag, so getView only
 * rewrites the two fields for the item at each position.
 */
package app.privorix.cybergo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.privorix.cybergo.bean.AppRecommendBean;

import com.talrolor.go.jp.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 推荐应用列表，每行图标和简介。Clicks are handled by the activity, which opens getAppDownUrl.
 */
public class AppRecommendAdapter extends BaseAdapter {
	/**
	 * Kept as the caller's own list rather than a copy, so items the caller adds show after
	 * notifyDataSetChanged; an empty list gives a count of 0 and no rows.
	 */
	private List<AppRecommendBean> list;
	private FinalBitmap finalBitmap;
	private int resourceId;
	private LayoutInflater inflater;

	public AppRecommendAdapter(Context context, int resourceId, List<AppRecommendBean> list) {
		this.list = list;
		finalBitmap = FinalBitmap.create(context.getApplicationContext());
		this.resourceId = resourceId;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppRecommendBean bean = list.get(position);
		ViewHolder holder;
		// A null convertView means the list has no recycled row to offer: inflate one and look up
		// its two child views once, caching them in a holder so later reuse skips findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(resourceId, null);
			holder.appImg = (ImageView) convertView.findViewById(R.id.appImg);
			holder.appDiscription = (TextView) convertView.findViewById(R.id.appDiscription);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both fields are set on every call, because a recycled row still shows the previous
		// item's icon and text until they are overwritten.
		finalBitmap.display(holder.appImg, bean.getAppIconUrl());
		holder.appDiscription.setText(bean.getAppDescription());
		return convertView;
	}

	private static class ViewHolder {
		public ImageView appImg;
		public TextView appDiscription;
	}
}
