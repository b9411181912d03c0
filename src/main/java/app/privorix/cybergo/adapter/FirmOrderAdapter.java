/*
 * Lists the packages chosen for a booking, one row per package with its name and a line of unit
 * price times count. Rows always use firmorder_list_item and reuse a ViewHolder from the view tag.
 * The count comes from packageName alone, so packageCount and mPackagePrice must be at least as
 * long, or getView throws IndexOutOfBoundsException.
 */
package app.privorix.cybergo.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.privorix.cybergo.util.TextUtil;

import com.talrolor.go.jp.R;

import java.util.List;

/**
 * 确认预订里选中的套餐，只显示不可编辑。The three lists are parallel: index i is the same package
 * in each. Counts are integer strings and prices are doubles as text, e.g. "120.0".
 */
public class FirmOrderAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<String> packageName;
	private List<String> packageCount;
	private List<String> mPackagePrice;

	public FirmOrderAdapter(Context context, List<String> packageName, List<String> packageCount,
			List<String> mPackagePrice) {
		this.mInflater = LayoutInflater.from(context);
		this.packageName = packageName;
		this.packageCount = packageCount;
		this.mPackagePrice = mPackagePrice;
	}

	public int getCount() {
		return packageName.size();
	}

	public Object getItem(int position) {
		return packageName.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.firmorder_list_item, null);
			holder.packageName = (TextView) convertView.findViewById(R.id.packageName);
			holder.packageCount = (TextView) convertView.findViewById(R.id.packageCount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.packageName.setText(packageName.get(position));
		// 单价 X 份数，价格按整数显示，和合计一致
		int price = (int) Double.parseDouble(mPackagePrice.get(position));
		// Example: price "120.0" and count "2" pass 120 to TextUtil.getPrice and append " X2"; the
		// joined string is parsed by Html.fromHtml, so any markup getPrice adds is rendered as
		// styling.
		holder.packageCount.setText(Html.fromHtml(TextUtil.getPrice(price + "") + " X"
				+ packageCount.get(position)));
		return convertView;
	}

	public static class ViewHolder {
		TextView packageName;
		TextView packageCount;
	}
}
