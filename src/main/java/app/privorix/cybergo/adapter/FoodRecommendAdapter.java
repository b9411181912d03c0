/*
 * Binds recommended food stores (FoodRecommendBean) to rows showing a photo, store name, address,
 * distance text and a rating bar set from the bean's level. The can_schedule marker shows only
 * when discount_type is "3". Both marker branches set visibility, so a recycled row never keeps
 * the previous store's marker.
 */
package app.privorix.cybergo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import app.privorix.cybergo.bean.FoodRecommendBean;

import com.talrolor.go.jp.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class FoodRecommendAdapter extends BaseAdapter{
	private List<FoodRecommendBean> list ;
	private FinalBitmap finalBitmap ;
	private int resourceId ;
	private LayoutInflater inflater ;
	public FoodRecommendAdapter(Context context,int resourceId,List<FoodRecommendBean> list){
		this.list = list ;
		// The application context is given to FinalBitmap rather than the caller's context.
		finalBitmap = FinalBitmap.create(context.getApplicationContext()) ;
		this.resourceId = resourceId ;
		inflater = LayoutInflater.from(context) ;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike the food info adapter, this returns the bean itself.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FoodRecommendBean bean = list.get(position) ;
		ViewHolder holder ;
		if(convertView == null){
			holder = new ViewHolder() ;
			convertView = inflater.inflate(resourceId, null) ;
			holder.fr_photo = (ImageView) convertView.findViewById(R.id.fr_photo) ;
			holder.can_schedule = (ImageView) convertView.findViewById(R.id.can_schedule) ;
			holder.fr_name = (TextView) convertView.findViewById(R.id.fr_name) ;
			holder.fr_distance = (TextView) convertView.findViewById(R.id.fr_distance) ;
			holder.fr_address = (TextView) convertView.findViewById(R.id.fr_address) ;
			holder.fr_level = (RatingBar) convertView.findViewById(R.id.fr_level) ;
			convertView.setTag(holder) ;
		}else{
			holder = (ViewHolder) convertView.getTag() ;
		}
		// equals is called on the bean's value, so discount_type must be non-null for every row.
		if(bean.getDiscount_type().equals("3")){
			holder.can_schedule.setVisibility(View.VISIBLE) ;
		}else{
			holder.can_schedule.setVisibility(View.GONE) ;
		}
		finalBitmap.display(holder.fr_photo, bean.getImageId()) ;
		holder.fr_name.setText(bean.getStore()) ;
		holder.fr_address.setText(bean.getAddress()) ;
		holder.fr_level.setRating(bean.getLevel()) ;
		// Distance is shown exactly as the bean holds it, with no formatting here.
		holder.fr_distance.setText(bean.getDistance()) ;
		return convertView;
	}

	private final class ViewHolder{
		public TextView fr_name ;
		public TextView fr_distance ;
		public TextView fr_address ;
		public RatingBar fr_level ;
		public ImageView fr_photo ;
		public ImageView can_schedule ;
	}
}
