/*
 * Binds customer service contacts to rows: name, an image loaded from REQUEST_URL joined with the
 * bean's image path, and a service time line. A contact line gets the service_wx label for type
 * "1" or the service_phone label for type "3", each followed by the tel value. Any other type,
 * null included, hides that line.
 */
package app.privorix.cybergo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.privorix.cybergo.bean.CustomerServiceBean;
import app.privorix.cybergo.util.CyberGoCanst;

import com.talrolor.go.jp.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class CustomerServiceAdapter extends BaseAdapter{
	private LayoutInflater inflater ;
	/**
	 * This empty list is replaced by the constructor argument.
	 */
	private List<CustomerServiceBean> list = new ArrayList<CustomerServiceBean>() ;
	private Context context ;
	private int resource ;
	private FinalBitmap fb ;
	
	public CustomerServiceAdapter(Context context,List<CustomerServiceBean> list,int resource){
		fb = FinalBitmap.create(context) ;
		this.resource = resource ;
		this.context = context ;
		this.list = list ;
		this.inflater = LayoutInflater.from(context) ;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the bean; callers that need the bean must index the list
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CustomerServiceBean customer = list.get(position) ;
		final Holder holder ;
		if(convertView == null){
			holder = new Holder() ;
			convertView = inflater.inflate(resource, null) ;
			holder.service_image = (ImageView) convertView.findViewById(R.id.service_image) ;
			holder.textName = (TextView) convertView.findViewById(R.id.name) ;
			holder.service_num = (TextView) convertView.findViewById(R.id.service_num) ;
			holder.service_time = (TextView) convertView.findViewById(R.id.service_time) ;
			convertView.setTag(holder) ; 
		}else {
			holder = (Holder) convertView.getTag() ;
		}
		holder.textName.setText(customer.getService_name()) ;
		// The literal's equals is used, so a null type falls through to the hidden branch instead
		// of throwing.
		if("1".equals(customer.getService_type())){
			holder.service_num.setText(context.getResources().getString(R.string.service_wx)+customer.getService_tel());
			holder.service_num.setVisibility(View.VISIBLE) ;
		}else if("3".equals(customer.getService_type())){
			holder.service_num.setVisibility(View.VISIBLE) ;
			holder.service_num.setText(context.getResources().getString(R.string.service_phone)+customer.getService_tel());
		}else{
			// Hiding the line here stops a recycled row from keeping the previous contact's
			// number.
			holder.service_num.setVisibility(View.GONE) ;
		}
		// The stored image value is a path appended to CyberGoCanst.REQUEST_URL to form the full
		// address.
		fb.display(holder.service_image, CyberGoCanst.REQUEST_URL+customer.getService_img()) ;
		holder.service_time.setText(context.getResources().getString(R.string.service_time)+customer.getService_date()) ;
		return convertView;
	}
	
	private static class Holder{
		public ImageView service_image ;
		public TextView textName ;
		public TextView service_num ;
		public TextView service_time ;
	}
}
