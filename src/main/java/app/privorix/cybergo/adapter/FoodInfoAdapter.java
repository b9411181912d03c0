/*
 * Lays out food items (PublicBean) as square image cells with a name and an HTML-rendered price
 * below. The image side is computed once, when a cell is first inflated, from
 * CyberGoCanst.screenWidth; recycled cells keep it. A null name, or a null or empty price, clears
 * the matching text.
 */
package app.privorix.cybergo.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.privorix.cybergo.bean.PublicBean;
import app.privorix.cybergo.util.CyberGoCanst;
import app.privorix.cybergo.util.TextUtil;

import com.talrolor.go.jp.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class FoodInfoAdapter extends BaseAdapter{
	private LayoutInflater inflater ;
	private List<PublicBean> list ;
	private int resource ;
	private FinalBitmap fb ;
	public FoodInfoAdapter(Context context,int resource,List<PublicBean> list){
		this.list = list ;
		this.resource = resource ;
		inflater = LayoutInflater.from(context) ;
		fb = FinalBitmap.create(context) ;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the bean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PublicBean bean = list.get(position) ;
		Holder holder ;
		if(convertView == null){
			holder = new Holder() ;
			convertView = inflater.inflate(resource, null) ;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			// Half of the screen width less 20, with integer division: a width of 720 gives 350,
			// and 1079 gives 529. Height is set equal, so the image is square.
			lp.width = (CyberGoCanst.screenWidth-20) / 2 ;  
			lp.height= lp.width;
			holder.itemImg = (ImageView) convertView.findViewById(R.id.itemImg) ;
			holder.itemImg.setLayoutParams(lp) ;
			holder.itemName = (TextView) convertView.findViewById(R.id.itemName) ;
			holder.itemPrice = (TextView) convertView.findViewById(R.id.itemMoney) ;
			convertView.setTag(holder) ;
		}else {
			holder = (Holder) convertView.getTag() ;
		}
		fb.display(holder.itemImg,bean.getImgUrl()) ;
		// With a null name, or a null or empty price, the matching TextView is cleared, so a
		// recycled cell keeps nothing of the previous item.
		if(bean.getName() != null)
			holder.itemName.setText(bean.getName()) ;
		else
			holder.itemName.setText("") ;
		// The null test comes first, so equals is never called on a null price.
		if(bean.getPrice() != null && !bean.getPrice().equals(""))
			holder.itemPrice.setText(Html.fromHtml(TextUtil.getPrice(bean.getPrice()))) ;
		else
			holder.itemPrice.setText("") ;
		return convertView;
	}
	
	public class Holder{
		public ImageView itemImg ;
		public TextView itemName ;
		public TextView itemPrice ;
	}

}
