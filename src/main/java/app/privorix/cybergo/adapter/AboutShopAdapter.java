/*
 * Supplies product entries as vertical boxes, each with a stretched picture above a title of at
 * most two lines, built in code instead of inflated from a layout. Row views are created once,
 * with their children cached in a Holder on the view tag, and rebound on reuse. FinalBitmap loads
 * each picture by URL, and sizes are derived from the shared screen width in CyberGoCanst.
 */
package app.privorix.cybergo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.privorix.cybergo.bean.IndexBean;
import app.privorix.cybergo.util.CyberGoCanst;
import app.privorix.cybergo.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 商品**more
 * 
 */
@SuppressWarnings("deprecation")
public class AboutShopAdapter extends BaseAdapter {
	private Context context;
	private List<IndexBean> list = new ArrayList<IndexBean>();
	private FinalBitmap fb;

	public AboutShopAdapter(Context context, List<IndexBean> list) {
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
			// Titles longer than two lines end in an ellipsis, and together with the fixed text
			// height below this keeps cells the same size.
			holder.name.setMaxLines(2);
			holder.name.setEllipsize(TextUtils.TruncateAt.END);// 超出部分不显示
			holder.name.setTextSize(14);
			holder.layout.addView(holder.image);
			holder.layout.addView(holder.name);
			// These parameters exist only once addView has run, which is why the sizing comes
			// after it.
			LinearLayout.LayoutParams lpImg = (LinearLayout.LayoutParams) holder.image.getLayoutParams();
			lpImg.setMargins(5, 5, 5, 5);
			lpImg.width = LinearLayout.LayoutParams.MATCH_PARENT;
			// Picture height is a third of the screen width less 30 dp; on a 1080 px screen at
			// density 3 that is (1080 - 90) / 3 = 330 px. FIT_XY then stretches each image to fill
			// that box whatever its aspect ratio.
			lpImg.height = (CyberGoCanst.screenWidth - ScreenUtil.dp2px(30, context)) / 3;
			holder.image.setLayoutParams(lpImg);
			holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
			LinearLayout.LayoutParams lpText = (LinearLayout.LayoutParams) holder.name.getLayoutParams();
			lpText.setMargins(5, 0, 5, 5);
			lpText.width = LinearLayout.LayoutParams.MATCH_PARENT;
			// Title height uses plain pixels, not dp: (1080 - 40) / 8 = 130 px.
			lpText.height = (CyberGoCanst.screenWidth - 40) / 8;
			holder.name.setLayoutParams(lpText);
			convertView.setTag(holder);
		} else {

			holder = (Holder) convertView.getTag();
		}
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
