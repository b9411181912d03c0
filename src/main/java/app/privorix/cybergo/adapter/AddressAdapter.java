/*
 * Fills a list of saved delivery addresses from AddressBean objects. It inflates the row layout
 * passed to the constructor and caches the row's views in a Holder on the view tag. Each row shows
 * the name and phone, a country label followed by province and street, the postcode after a
 * localized prefix, and a right-hand icon chosen by the bean.
 */
package app.privorix.cybergo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.privorix.cybergo.bean.AddressBean;

import com.talrolor.go.jp.R;

import java.util.ArrayList;
import java.util.List;

public class AddressAdapter extends BaseAdapter {

	public List<AddressBean> list = new ArrayList<AddressBean>();

	private LayoutInflater inflater;
	private int resource;

	public int listId = -1;
	private Context context;
	/**
	 * Scratch value rewritten for every row in getView; it carries nothing from one row to the
	 * next.
	 */
	private String cName;

	public AddressAdapter(Context context, List<AddressBean> list, int resource) {
		this.resource = resource;
		this.list = list;
		this.context = context;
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
		AddressBean bean = list.get(position);
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(resource, null);
			holder.order_username = (TextView) convertView.findViewById(R.id.order_username);
			holder.order_usernum = (TextView) convertView.findViewById(R.id.order_usernum);
			holder.address_info = (TextView) convertView.findViewById(R.id.address_info);
			holder.address_delete = (ImageView) convertView.findViewById(R.id.address_delete);
			holder.postcord = (TextView) convertView.findViewById(R.id.order_postcord);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The bean stores a drawable id, and only these three ids are applied, so any other value
		// leaves whatever icon the recycled row last showed.
		if (bean.getRightRowType() == R.drawable.to_right) {
			holder.address_delete.setImageResource(R.drawable.to_right);
		} else if (bean.getRightRowType() == R.drawable.white_point) {
			holder.address_delete.setImageResource(R.drawable.white_point);
		} else if (bean.getRightRowType() == R.drawable.red_point) {
			holder.address_delete.setImageResource(R.drawable.red_point);
		}
		holder.order_username.setText(bean.getUsername());
		holder.order_usernum.setText(bean.getUser_tel());
		// Country code "2" selects the China label and every other code the Japan label; the label
		// is then placed directly before province and address.
		if (bean.getCountry().equals("2")) {
			cName = context.getString(R.string.sy_china).toString();
		} else {
			cName = context.getString(R.string.sy_japan).toString();
		}
		holder.address_info.setText(cName + bean.getProvinceName() + bean.getAddress());
		// The zip-code label and the postcode are joined with no separator added between them.
		holder.postcord.setText(context.getString(R.string.sy_zipCode).toString() + bean.getPostcode());

		return convertView;
	}

	private static class Holder {
		private TextView order_username;
		private TextView order_usernum;
		private TextView address_info;
		private TextView postcord;
		private ImageView address_delete;
	}

}
