/*
 * Lists meal packages with a quantity editor on each row and keeps a running total in an external
 * TextView. Each row's editor gets a TotalCountListener bound to that row's position. On every
 * change the listener stores the count in countList and recomputes sum over all packages. It then
 * writes the truncated total into allPrice.
 */
package app.privorix.cybergo.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.privorix.cybergo.bean.MealPackage;
import app.privorix.cybergo.layout.AmountEditView;
import app.privorix.cybergo.util.TextUtil;

import com.talrolor.go.jp.R;

import java.util.ArrayList;
import java.util.List;

public class PackageListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	public ArrayList<MealPackage> mealPackage;
	public double sum = 0;
	/**
	 * Holds one count per package, as a string, index-aligned with mealPackage. It is seeded with
	 * "0" so the total can be parsed before any edit, and mealPackage must keep the same size
	 * afterwards.
	 */
	public List<String> countList = new ArrayList<String>();
	private Context context;
	private TextView allPrice;

	public PackageListAdapter(ArrayList<MealPackage> mealPackage, Context context, TextView allPrice) {

		this.context = context;
		this.mealPackage = mealPackage;
		this.mInflater = LayoutInflater.from(context);
		this.allPrice = allPrice;
		for (int i = 0; i < mealPackage.size(); i++) {
			countList.add("0");
		}
	}

	public int getCount() {
		return mealPackage.size();
	}

	public Object getItem(int position) {
		return mealPackage.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.reserve_list_item, null);
			holder.packageName = (TextView) convertView.findViewById(R.id.package_name);
			holder.mAmountTextView = (AmountEditView) convertView.findViewById(R.id.mAmount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.packageName.setText(mealPackage.get(position).getPak_name());
		holder.mAmountTextView.addCountChangeListener(new TotalCountListener(position, holder.packageName));

		return convertView;
	}

	public class TotalCountListener implements AmountEditView.ICountChangeListener {
		private int position;
		private TextView packageName;

		public TotalCountListener(int position, TextView packageName) {
			this.position = position;
			this.packageName = packageName;
		}

		/**
		 * A count of 0 restores the unchecked style and a positive count marks the name red. A
		 * negative count keeps the old style but is still stored and added to the total.
		 */
		public void amountChange(int count) {
			if (0 == count) {
				packageName.setBackgroundResource(R.drawable.button_check_false);
				packageName.setTextColor(android.graphics.Color.BLACK);
			} else {
				if (count > 0) {
					packageName.setBackgroundResource(R.drawable.button_check_true);
					packageName.setTextColor(android.graphics.Color.RED);
				}
			}
			countList.set(position, count + "");
			// The sum is rebuilt from scratch each time, so earlier changes are never added twice.
			// Example: fees 30 and 20 with counts 2 and 1 give 80. The int cast drops any
			// fraction, so 80.5 shows as 80.
			sum = 0;
			for (int i = 0; i < mealPackage.size(); i++) {
				sum = sum + (mealPackage.get(i).getPak_fee() * Integer.parseInt(countList.get(i)));
			}
			allPrice.setText(Html.fromHtml(context.getString(R.string.sy_total).toString() + TextUtil.getPrice((int) sum + "")));
		}
	}

	public static class ViewHolder {
		TextView packageName;
		TextView packagePrice;
		AmountEditView mAmountTextView;
	}
}
