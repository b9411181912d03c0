/*
 * Shows a list of strings in a PopupWindow anchored below a view. The constructor inflates the
 * layout, binds an ArrayAdapter straight to itemList and builds the window once. addItems appends
 * to that list and refreshes the adapter, setOnItemClickListener routes taps by list position, and
 * showAsDropDown and dismiss open and close the same window.
 */
package app.privorix.cybergo.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.talrolor.go.jp.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 下拉菜单
 */
public class PopMenu {

	private Context context;
	/**
	 * Backs the adapter directly, so a menu position is an index here: adding ["a","b"] and then
	 * ["c"] puts "c" at position 2.
	 */
	private ArrayList<String> itemList = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private PopupWindow popupWindow;
	private ListView listView;

	public PopMenu(Context context) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.popmenu, null);
		listView = (ListView) view.findViewById(R.id.listView);
		adapter = new ArrayAdapter<String>(context, R.layout.pomenu_item, R.id.textView, itemList);
		listView.setAdapter(adapter);

		popupWindow = new PopupWindow(view, context.getResources().getDimensionPixelSize(
				R.dimen.popmenu_width), android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// 点击外面关闭
		popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(
				R.color.popupwinbg)));
		popupWindow.setOutsideTouchable(true);
		// Being focusable lets the window take key events, such as the back key, while it is
		// shown.
		popupWindow.setFocusable(true);
	}

	/**
	 * 添加菜单项（位置就是数组里的下标）
	 */
	public void addItems(String[] items) {
		// Appends without clearing, so repeated calls add duplicate entries. The notify call is
		// what makes the list redraw.
		Collections.addAll(itemList, items);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 菜单项点击事件
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		// Nothing here closes the window on a tap, so the listener has to call dismiss() itself.
		listView.setOnItemClickListener(listener);
	}

	/**
	 * 在控件下方显示
	 */
	public void showAsDropDown(View parent) {
		popupWindow.showAsDropDown(parent, 0,
				context.getResources().getDimensionPixelSize(R.dimen.popmenu_yoff));
		popupWindow.update();
	}

	/**
	 * 关闭菜单
	 */
	public void dismiss() {
		popupWindow.dismiss();
	}
}
