/*
 * Shows promotion banners in a list. Each row gets an image scaled to the screen width, with a
 * title laid over its lower right corner. Sizes come from CyberGoCanst.screenWidth and are set
 * only when a row is first inflated. Recycled rows just get new title text and a new image URL.
 */
package app.privorix.cybergo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.privorix.cybergo.bean.PromotionBean;
import app.privorix.cybergo.util.CyberGoCanst;
import app.privorix.cybergo.util.ScreenUtil;

import com.talrolor.go.jp.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class PromotionAdapter extends BaseAdapter {
	private int resource;
	private LayoutInflater inflater;
	private List<PromotionBean> list = new ArrayList<PromotionBean>();
	private Context context;
	private FinalBitmap finalBitmap;

	public PromotionAdapter(Context context, List<PromotionBean> list, int resource) {
		this.resource = resource;
		this.list = list;
		this.context = context;
		finalBitmap = FinalBitmap.create(context.getApplicationContext());
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the PromotionBean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// holder复用
		PromotionBean pbm = list.get(position);
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(resource, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
			holder.kajia = (TextView) convertView.findViewById(R.id.kajia);
			// Width is the screen less 10dp on each side, and height is a quarter of the screen
			// width. With screenWidth 1080 and 10dp as 30px, that gives 1020 by 270, with 30px
			// side margins and 60px top and bottom margins.
			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(CyberGoCanst.screenWidth - ScreenUtil.dp2px(10, context) * 2,
					CyberGoCanst.screenWidth / 4);
			imageParams.setMargins(ScreenUtil.dp2px(10, context), ScreenUtil.dp2px(20, context), ScreenUtil.dp2px(10, context),
					ScreenUtil.dp2px(20, context));
			holder.imageView.setLayoutParams(imageParams);
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.promotion_title = (TextView) convertView.findViewById(R.id.promotion_title);
			// Integer division comes first, so 1080 / 9 * 4 is 480, four ninths of the width. The
			// alignment rules use the image's id, so the title sits over the image's bottom right
			// only if that view has an id in the layout.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(CyberGoCanst.screenWidth / 9 * 4, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_BOTTOM, holder.imageView.getId());
			lp.addRule(RelativeLayout.ALIGN_RIGHT, holder.imageView.getId());
			holder.promotion_title.setLayoutParams(lp);
			holder.promotion_title.setTextColor(Color.WHITE);
			// #60000000 is black with alpha 0x60, a translucent backing that keeps the white title
			// readable over the image.
			holder.promotion_title.setBackgroundColor(Color.parseColor("#60000000"));
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.promotion_title.setText(pbm.getPromotionName());

		finalBitmap.display(holder.imageView, pbm.getImageUrl());
		Log.e("url", pbm.getImageUrl());
		return convertView;
	}

	private static class Holder {
		public ImageView imageView;
		public TextView kajia;
		public TextView promotion_title;
	}

}
