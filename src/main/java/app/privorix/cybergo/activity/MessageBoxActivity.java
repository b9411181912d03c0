/*
 * Lists messages from the server on a white screen built in code, with a red title bar over a
 * ListView. On create it shows a cancellable progress dialog and posts to the letterList service.
 * The reply is parsed into MessageBean items and shown through MessageBoxAdapter. Tapping an item
 * opens MessageContentActivity with that item's title, content and date. The dialog is closed when
 * the request fails or after a reply is parsed.
 */
package app.privorix.cybergo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.privorix.cybergo.adapter.MessageBoxAdapter;
import app.privorix.cybergo.bean.MessageBean;
import app.privorix.cybergo.net.HttpRequest;
import app.privorix.cybergo.util.CyberGoUtil;
import app.privorix.cybergo.util.JsonUtil;
import app.privorix.cybergo.util.TitleView;

import com.talrolor.go.jp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageBoxActivity extends MyActivity{
	private ListView listView;
	private LinearLayout rootLayout;
	private View title;
	private TitleView titleView;
	private List<MessageBean> list = new ArrayList<MessageBean>();
	private MessageBoxAdapter adapter;
	private CyberGoUtil cyberGoUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cyberGoUtil = new CyberGoUtil(this);
		rootLayout = new LinearLayout(this);
		rootLayout.setBackgroundColor(Color.WHITE);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		listView = new ListView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(lp);
		listView.setLayoutParams(lp);
		setContentView(rootLayout);
		
		// createView must run before titleView.create, because it is where titleView is assigned.
		createView();
		title = titleView.create();
		title.setBackgroundColor(Color.parseColor("#E50013"));
		rootLayout.addView(title);
		rootLayout.addView(listView);
		
		httpMessage();
		listView.setOnItemClickListener(new ItemOnClick());
	}
	
	/**
	 * Only success and failure are handled; loadResult is left empty.
	 */
	HttpRequest.Result result = new HttpRequest.Result() {
		
		@Override
		public void successResult(String objStr) {
			getMessage(objStr);
		}
		
		@Override
		public void loadResult(String objStr) {
			
		}
		
		@Override
		public void failResult(String objStr) {
			cyberGoUtil.stopProgressDialog();
			
		}
	};
	
	private void httpMessage() {
		cyberGoUtil.startProgressDialogCancel(
				getResources().getString(R.string.sy_messagebox_activity_loading));
		HttpRequest.httpPost(result, getResources().getString(R.string.request_url) + "/service!letterList.do", null);
	}
	
	private void getMessage(String objStr) {
		JSONObject jsonObject = JsonUtil.str2Json(objStr);
		int code = JsonUtil.json2Int(jsonObject, "code");
		// Only code 200 fills the list; any other code still closes the dialog, and the list stays
		// as it was.
		if(code == 200) {
			String message = JsonUtil.json2Str(jsonObject, "message");
			JSONArray jsonArray = JsonUtil.str2JsonArray(message);
			for(int i = 0; i < jsonArray.length(); i ++) {
				JSONObject object = JsonUtil.jsonArray2Obj(jsonArray, i);
				MessageBean bean = new MessageBean();
				bean.setId(JsonUtil.json2Int(object, "id"));
				bean.setTitle(JsonUtil.json2Str(object, "title"));
				bean.setContent(JsonUtil.json2Str(object, "content"));
				bean.setSummary(JsonUtil.json2Str(object, "summary"));
				String createdate = JsonUtil.json2Str(object, "createdate");
				// createdate holds a nested JSON object, and its "time" field is read as a
				// millisecond count. It is formatted as yyyy-MM-dd in the device's time zone.
				String time = JsonUtil.json2Str(JsonUtil.str2Json(createdate), "time");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				bean.setTime(sdf.format(new Date(Long.parseLong(time))));
				list.add(bean);
			}
			// The adapter is rebuilt over the shared list, and each reply's items are appended to
			// it.
			adapter = new MessageBoxAdapter(this, list);
			listView.setAdapter(adapter);
		}
		cyberGoUtil.stopProgressDialog();
	}

	private void createView() {
		titleView = new TitleView(this, R.drawable.back, R.drawable.vip_btn, 
				getResources().getString(R.string.sy_messagebox_activity_messagebox));
		titleView.titleRight().setVisibility(View.INVISIBLE);
		titleView.leftOnClick();
		titleView.titleCenter().setTextColor(Color.WHITE);
	}
	
	public final class ItemOnClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(MessageBoxActivity.this, MessageContentActivity.class);
			// The position indexes list directly, since the adapter shows list in the same order.
			intent.putExtra("title", list.get(position).getTitle());
			intent.putExtra("content",  list.get(position).getContent());
			intent.putExtra("time", list.get(position).getTime());
			startActivity(intent);
		}

	}
	
}
