/*
 * Supplies home-page entries as vertical boxes, each with a picture above a title, built in code
 * instead of inflated from a layout. Each row view is built once, its children kept in a Holder
 * through the view tag, and reused on later calls. FinalBitmap loads the picture from the bean's
 * image URL, and all sizes come from the shared screen width in CyberGoCanst.
 */
package app.privorix.cybergo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.privorix.cybergo.bean.IndexBean;
import app.privorix.cybergo.util.CyberGoCanst;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 首页**more
 */
@SuppressWarnings("deprecation")
public class AboutMoreAdapter extends BaseAdapter {
	private Context context;
	private List<IndexBean> list = new ArrayList<IndexBean>();
	private FinalBitmap fb;

	public AboutMoreAdapter(Context context, List<IndexBean> list) {
		this.list = list;
		this.context = context;
		fb = FinalBitmap.create(context.getApplicationContext());
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the IndexBean, so callers read the list to get the
		// item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IndexBean pb = list.get(position);
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			holder.layout = new LinearLayout(context);
			convertView = holder.layout;
			holder.layout.setOrientation(LinearLayout.VERTICAL);
			holder.image = new ImageView(context);
			holder.name = new TextView(context);
			holder.name.setTextSize(10);
			holder.layout.addView(holder.image);
			holder.layout.addView(holder.name);
			// The cast works because addView above has already given the child LinearLayout
			// parameters; before addView, getLayoutParams has nothing to return.
			LinearLayout.LayoutParams lpImg = (LinearLayout.LayoutParams) holder.image.getLayoutParams();
			lpImg.setMargins(5, 5, 5, 0);
			lpImg.width = LinearLayout.LayoutParams.MATCH_PARENT;
			// With a 720 px screen width the picture is (720 - 20) / 2 = 350 px tall and the title
			// below it 700 / 8 = 87 px, both in raw pixels.
			lpImg.height = (CyberGoCanst.screenWidth - 20) / 2;
			holder.image.setLayoutParams(lpImg);
			LinearLayout.LayoutParams lpText = (LinearLayout.LayoutParams) holder.name.getLayoutParams();
			lpText.setMargins(5, 0, 5, 5);
			lpText.width = LinearLayout.LayoutParams.MATCH_PARENT;
			lpText.height = (CyberGoCanst.screenWidth - 20) / 8;
			holder.name.setLayoutParams(lpText);
			holder.name.setTextSize(15);
			holder.layout.setBackgroundColor(Color.parseColor("#f2f2f2"));
			holder.name.setBackgroundColor(Color.parseColor("#ffffff"));
			holder.image.setBackgroundColor(Color.parseColor("#ffffff"));
			convertView.setTag(holder);
		} else {

			holder = (Holder) convertView.getTag();
		}
		// Runs for both new and recycled rows, so a reused view always shows the picture and title
		// for the current position.
		fb.display(holder.image, pb.getImageUrl());
		holder.name.setText(pb.getTitle());
		return convertView;
	}

	private static class Holder {
		private ImageView image;
		private TextView name;
		private LinearLayout layout;
	}

}
