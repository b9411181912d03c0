/*
 * Shows PublicBean items as cells of image, name and price, reusing recycled views through Holder
 * tags. The image size is set only once, when a cell view is first inflated, from
 * CyberGoCanst.screenWidth. Each bind then loads the image URL through FinalBitmap and fills or
 * clears the two text views.
 */
package app.privorix.cybergo.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.privorix.cybergo.bean.PublicBean;
import app.privorix.cybergo.util.CyberGoCanst;
import app.privorix.cybergo.util.TextUtil;

import com.talrolor.go.jp.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class To24Adapter extends BaseAdapter {
	private List<PublicBean> list;
	private int resource;
	private LayoutInflater inflater;
	public To24Adapter(Context context,int resource,List<PublicBean> list){
		this.list=list;
		this.resource=resource;
		inflater=LayoutInflater.from(context);
		fb=FinalBitmap.create(context);
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself, not the PublicBean at that index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		PublicBean bean=list.get(position);
		Holder holder;
		if (convertView==null) {
			holder=new Holder();
			convertView=inflater.inflate(resource, null);
			RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Width is (screenWidth − 20) / 2 and height is two thirds of that in integer steps:
			// for 1080, width (1080 − 20) / 2 = 530 and height 530 / 3 × 2 = 176 × 2 = 352.
			lp.width=(CyberGoCanst.screenWidth-20)/2;
			lp.height=lp.width/3*2;
			holder.itemImg=(ImageView) convertView.findViewById(R.id.itemImg);
			holder.itemImg.setLayoutParams(lp);
			holder.itemName=(TextView) convertView.findViewById(R.id.itemName);
			holder.itemPrice=(TextView) convertView.findViewById(R.id.itemMoney);
			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		fb.display(holder.itemImg, bean.getImgUrl());
		// A null name or an empty price clears the text, so a recycled row keeps nothing of the
		// previous item.
		if (bean.getName()!=null) {
			holder.itemName.setText(bean.getName());
		}else {
			holder.itemName.setText("");
		}
		if (bean.getPrice()!=null&&!bean.getPrice().equals("")) {
			// The output of TextUtil.getPrice is parsed as HTML before display.
			holder.itemPrice.setText(Html.fromHtml(TextUtil.getPrice(bean.getPrice())));
		}else {
			holder.itemPrice.setText("");
		}
		return convertView;
	}
	public class Holder{
		public ImageView itemImg;
		public TextView itemName;
		public TextView itemPrice;
	}
	private FinalBitmap fb;

}
