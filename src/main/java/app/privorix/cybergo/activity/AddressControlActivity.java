/*
 * Shows the user's saved addresses in a list and lets them add or edit entries through
 * AddAddressActivity, then reports the changes back to the screen that started it. The starting
 * JSON array arrives in the "address" extra and getAddress parses it into AddressBean rows, which
 * AddressAdapter displays from the same list. Results from the add and edit screens come back
 * through onActivityResult, which updates the list and re-serializes all of it with Gson into
 * addressJson. Deleted ids build up in delId through the handler. Both the back key and the title
 * back button return addressJson, delId and the last edited index with RESULT_OK.
 */
package app.privorix.cybergo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.privorix.cybergo.adapter.AddressAdapter;
import app.privorix.cybergo.bean.AddressBean;
import app.privorix.cybergo.util.CyberGoUtil;
import app.privorix.cybergo.util.JsonUtil;
import app.privorix.cybergo.util.MyActivityManager;

import com.talrolor.go.jp.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址管理页面
 */
public class AddressControlActivity extends MyActivity implements View.OnClickListener {

    private ImageView title_left;
    private TextView title_center;
    private TextView bottomText;
    private ListView listView;
    private AddressAdapter adapter;
    /**
     * Stays empty until an add or edit result arrives, so a caller that made no change gets an
     * empty string back.
     */
    private String addressJson = "";
    private AddressBean address;
    /**
     * Request codes that tell onActivityResult whether a result comes from adding a new address
     * (TOADD) or from opening an existing row (TODEL).
     */
    private static final int TOADD = 111;
    private static final int TODEL = 222;
    /**
     * Position of the last row opened and returned by AddAddressActivity; -1 if there is none. It
     * is sent back to the caller as text.
     */
    private int index = -1;

    private List<String> listStr = new ArrayList<String>();
    private List<AddressBean> list = new ArrayList<AddressBean>();
    /**
     * Comma-separated ids of deleted entries, with a comma at the start and at the end: deleting
     * ids 5 and then 9 yields ",5,9,".
     */
    private String delId = ",";

    private CyberGoUtil cyberGoUtil;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Removes the row that the adapter has marked in listId (-1 means none), records
                // its id in delId and refreshes the list. In both cases the dialog is then closed
                // through message 2.
                case 0:
                    if (adapter.listId == -1) {
                        handler.sendEmptyMessage(2);
                    } else {
                        delId += list.get(adapter.listId).getId() + ",";
                        list.remove(adapter.listId);
                        adapter.notifyDataSetChanged();
                        handler.sendEmptyMessage(2);
                    }
                    break;
                case 1:
                    cyberGoUtil.startProgressDialogCancel(getResources().getString(R.string.network));
                    break;
                case 2:
                    cyberGoUtil.stopProgressDialog();
                    break;
                // Message 6 only closes the progress dialog, by way of message 2.
                case 6:
                    handler.sendEmptyMessage(2);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        cyberGoUtil = new CyberGoUtil(this);
        MyActivityManager mam = MyActivityManager.getInstance();
        mam.pushOneActivity(this);
        initView();
    }

    /**
     * 初始化
     */
    public void initView() {
        title_left = (ImageView) findViewById(R.id.title_left);
        title_center = (TextView) findViewById(R.id.title_center);
        listView = (ListView) findViewById(R.id.address_listview);
        bottomText = (TextView) findViewById(R.id.bottomText);
        title_left.setImageDrawable(getResources().getDrawable(R.drawable.back));
        title_center.setText(getResources().getString(R.string.address_take));
        title_left.setOnClickListener(this);
        bottomText.setOnClickListener(this);
        bottomText.setText(R.string.addAddress);
        // The adapter is built on the same list object that this activity edits, so changes to
        // list show once notifyDataSetChanged is called.
        adapter = new AddressAdapter(this, list, R.layout.address_item);
        // Parses the starting address array that the caller passed in the "address" extra.
        getAddress(getIntent().getStringExtra("address"));
        listView.setOnItemClickListener(new Address());
    }

    /**
     * 结果回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TOADD && resultCode == RESULT_OK) {
            // A single returned address object is wrapped in brackets so getAddress can parse it
            // as a one-element array and append it.
            getAddress("[" + data.getStringExtra("address") + "]");
            Gson gson = new Gson();
            // The whole current list is re-serialized, not just the new entry, so addressJson
            // always mirrors the rows on screen.
            addressJson = gson.toJson(list);
        } else if (requestCode == TODEL && resultCode == RESULT_OK) {
            // The index comes back as text. That row is removed first, so an edited address is
            // appended again at the end of the list instead of staying in its old place.
            index = Integer.parseInt(data.getStringExtra("index"));
            list.remove(index);
            if (data.getStringExtra("address") != null) {
                getAddress("[" + data.getStringExtra("address") + "]");
                Gson gson = new Gson();
                addressJson = gson.toJson(list);
            } else {
                adapter.notifyDataSetChanged();
                Gson gson = new Gson();
                addressJson = gson.toJson(list);
            }
        }
    }

    /**
     * 获取地址
     */
    public void getAddress(String message) {
        try {
            // Each object needs an int "id"; every other field falls back to an empty string or 0
            // when it is absent. A missing id throws, which leaves the rows parsed so far in list
            // but skips the adapter rebinding below.
            JSONArray array = new JSONArray(message);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                AddressBean bean = new AddressBean();
                listStr.add(object.toString());
                bean.setId(object.getInt("id"));
                bean.setUsername(object.has("username") ? object.getString("username") : "");
                bean.setUser_tel(object.has("user_tel") ? object.getString("user_tel") : "");
                bean.setPostcode(object.has("postcode") ? object.getString("postcode") : "");
                bean.setProvince(object.has("province") ? object.getString("province") : "");
                bean.setAddress(object.has("address") ? object.getString("address") : "");
                bean.setCity(object.has("city") ? object.getString("city") : "");
                bean.setIsdefault(object.has("isdefault") ? object.getInt("isdefault") : 0);
                bean.setCreatedate(object.has("createdate") ? object.getString("createdate") : "");
                bean.setProvinceName(object.has("provinceName") ? object.getString("provinceName") : "");
                bean.setCityName(object.has("cityName") ? object.getString("cityName") : "");
                bean.setUser_name(object.has("user_name") ? object.getString("user_name") : "");
                bean.setCountry(JsonUtil.json2Str(object, "country"));
                list.add(bean);
            }
            // After each parse the adapter is bound again and every row gets the right-arrow icon.
            listView.setAdapter(adapter);
            changeRowShow(R.drawable.to_right);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("address", addressJson);
        intent.putExtra("delId", delId);
        // index is sent as text, and it is "-1" when no row was opened.
        intent.putExtra("index", index + "");
        setResult(RESULT_OK, intent);
        AddressControlActivity.this.finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.title_left:
                // Returns the same extras as onBackPressed, so both ways out report the changes.
                intent.putExtra("address", addressJson);
                intent.putExtra("delId", delId);
                intent.putExtra("index", index + "");
                setResult(RESULT_OK, intent);
                AddressControlActivity.this.finish();
                break;
            case R.id.bottomText:
                Intent intent1 = new Intent(this, AddAddressActivity.class);
                // Marked "bottom" here and "item" on a row click, so the two ways of opening
                // AddAddressActivity can be told apart.
                intent1.putExtra("type", "bottom");
                startActivityForResult(intent1, TOADD);
                break;

            default:
                break;
        }
    }

    /**
     * 设置每一项右侧箭头的样式
     */
    private void changeRowShow(int type) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setRightRowType(type);
        }
        adapter.notifyDataSetChanged();
    }

    public class Address implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            Intent intent = new Intent(AddressControlActivity.this, AddAddressActivity.class);
            // Reads the tapped row from the adapter's list, which is the same list this activity
            // fills. The row is sent as a Serializable, along with its position as text so the
            // edit result can find it.
            address = adapter.list.get(arg2);
            Bundle bundle = new Bundle();
            bundle.putSerializable("address", address);
            intent.putExtras(bundle);
            intent.putExtra("index", String.valueOf(arg2));
            intent.putExtra("type", "item");
            startActivityForResult(intent, TODEL);
        }

    }

}
