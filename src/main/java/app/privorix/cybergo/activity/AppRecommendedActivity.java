/*
 * Lists recommended apps that are fetched page by page from the server, and opens a tapped app's
 * URL with an ACTION_VIEW intent. requestRecommendData posts the current page to getAppList.do.
 * The reply reaches the handler as message 0, with the JSON in msg.obj, or as message 6 on
 * failure, and getRecommendData parses a successful reply into list, which backs
 * AppRecommendAdapter. A pull-down resets to page 1 and sets isUpdate; a pull-up advances curPage
 * and sets isLoad. These flags decide which indicator to stop and whether the adapter is rebuilt
 * or refreshed, while isFinish blocks repeat retries from the error view until a reply arrives.
 */
package app.privorix.cybergo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.privorix.cybergo.adapter.AppRecommendAdapter;
import app.privorix.cybergo.bean.AppRecommendBean;
import app.privorix.cybergo.layout.PullToRefreshView;
import app.privorix.cybergo.net.HttpSendMothod;
import app.privorix.cybergo.util.CyberGoCanst;
import app.privorix.cybergo.util.CyberGoUtil;

import com.talrolor.go.jp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐的app
 */
public class AppRecommendedActivity extends MyActivity {

    private ImageView title_left, title_right;
    private TextView title_center;
    private ListView appRecommendListView;
    private LinearLayout httpError;

    private AppRecommendAdapter adapter;

    private PullToRefreshView mPullToRefreshView;

    /**
     * Page number sent to the server, starting at 1. Page 1 replaces the list and later pages
     * append to it.
     */
    private int curPage;
    /**
     * isFinish is false while a retry from the error view is pending. isUpdate marks a pull-down
     * refresh and isLoad a pull-up load, each until its reply is handled.
     */
    private boolean isFinish, isUpdate, isLoad;
    private List<AppRecommendBean> list;
    /**
     * Holds one page's parsed items before they are appended to list, so an empty page can be
     * detected without touching list.
     */
    private List<AppRecommendBean> tempList;

    private CyberGoUtil cyberGoUtil;
    /**
     * Request parameters; the map is reused and cleared after each request.
     */
    private Map<String, String> map;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Success, with the reply text carried in msg.obj. For a gesture this case only
                // stops the gesture's indicator; a first load or a retry swaps the error view for
                // the list. The flags are reset inside getRecommendData, because it needs them to
                // choose the adapter path.
                case 0:
                    if (isUpdate) {
                        mPullToRefreshView.onHeaderRefreshComplete();
                    } else if (isLoad) {
                        mPullToRefreshView.onFooterRefreshComplete();
                    } else {
                        httpError.setVisibility(View.GONE);
                        mPullToRefreshView.setVisibility(View.VISIBLE);
                    }

                    isFinish = true;
                    getRecommendData((String) msg.obj);
                    break;

                // Failure: during a pull gesture the gesture indicator is stopped and the gesture's
                // flag cleared (a failed load-more also takes back its page). Otherwise the error
                // view replaces the list.
                case 6:
                    isFinish = true;
                    if (isUpdate) {
                        isUpdate = false;
                        mPullToRefreshView.onHeaderRefreshComplete();
                    } else if (isLoad) {
                        // 加载失败，页码退回，下次还加载这一页
                        isLoad = false;
                        curPage--;
                        mPullToRefreshView.onFooterRefreshComplete();
                    } else {
                        httpError.setVisibility(View.VISIBLE);
                        mPullToRefreshView.setVisibility(View.GONE);
                        handler.sendEmptyMessage(2);
                    }

                    break;

                // Messages 1 and 2 open and close the loading dialog.
                case 1:
                    cyberGoUtil.startProgressDialogCancel(getResources().getString(R.string.sy_loading));
                    break;

                case 2:
                    cyberGoUtil.stopProgressDialog();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apprecommend);
        initViews();
        init();
    }

    /**
     * 初始化界面中的各个组件
     */
    private void initViews() {
        title_left = (ImageView) findViewById(R.id.title_left);
        title_right = (ImageView) findViewById(R.id.title_right);
        title_center = (TextView) findViewById(R.id.title_center);
        appRecommendListView = (ListView) findViewById(R.id.appRecommendListView);
        httpError = (LinearLayout) findViewById(R.id.http_error);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.parentLayout);

        title_right.setVisibility(View.INVISIBLE);
        title_center.setText(R.string.AppRecommend);
        title_left.setImageDrawable(getResources().getDrawable(R.drawable.back));
        // A positive CyberGoCanst.userId selects the VIP icon, and a tap then leads to
        // PersionCenterActivity. Otherwise the login icon is used and a tap leads to
        // LoginActivity.
        if (CyberGoCanst.userId > 0) {
            title_right.setImageDrawable(getResources().getDrawable(R.drawable.vip_btn));
        } else {
            title_right.setImageDrawable(getResources().getDrawable(R.drawable.login_btn));
        }
        // When opened from the personal center, the button is hidden.
        if ("persionCenter".equals(getIntent().getStringExtra("activityType"))) {
            title_right.setVisibility(View.INVISIBLE);
        }

        ClickListener cl = new ClickListener();
        title_left.setOnClickListener(cl);
        title_right.setOnClickListener(cl);
        // Tapping the error view retries the request.
        httpError.setOnClickListener(cl);

        appRecommendListView.setOnItemClickListener(new ListViewItemClickListener());

        mPullToRefreshView.setOnHeaderRefreshListener(new ScrollViewHeaderRefreshListener());
        mPullToRefreshView.setOnFooterRefreshListener(new ScrollViewFooterRefreshListener());
    }

    /**
     * 初始化
     */
    private void init() {
        curPage = 1;
        isFinish = true;
        cyberGoUtil = new CyberGoUtil(this);
        list = new ArrayList<AppRecommendBean>();
        tempList = new ArrayList<AppRecommendBean>();
        // Turned on at start; getRecommendData turns it off when a page comes back empty.
        mPullToRefreshView.setLoad(true);
        map = new HashMap<String, String>();
        requestRecommendData();
    }

    /**
     * 请求app推荐数据
     */
    private void requestRecommendData() {
        // The modal dialog is shown only for a first load or a retry. Gestures are ended by the
        // handler through onHeaderRefreshComplete or onFooterRefreshComplete instead.
        if (!isUpdate && !isLoad) {
            handler.sendEmptyMessage(1);
        }

        map.put("platform", "1"); // 平台
        map.put("curPage", String.valueOf(curPage)); // 当前页
        try {
            HttpSendMothod.requestPost(getResources().getString(R.string.request_url) + "/service!getAppList.do", handler, map);
        } catch (Exception e) {
            handler.sendEmptyMessage(2);
            e.printStackTrace();
        }
        // Cleared so that the next call starts from an empty map.
        map.clear();
    }

    /**
     * 获得Json数据
     */
    private void getRecommendData(String jsonStr) {
        // Page 1, whether from the first load or a pull-down, replaces the list; any other page
        // appends to it.
        if (curPage == 1) {
            list.clear();
        }
        try {

            JSONObject object = new JSONObject(jsonStr);
            String messageStr = object.getString("message");
            // The message field holds the app array, which is parsed again as a JSONArray.
            JSONArray array = new JSONArray(messageStr);

            for (int i = 0; i < array.length(); i++) {
                JSONObject object1 = array.getJSONObject(i);
                AppRecommendBean appRecommendBean = new AppRecommendBean();
                appRecommendBean.setId(object1.getInt("id"));// id
                // Icon paths are prefixed with the request base URL.
                appRecommendBean.setAppIconUrl(getResources().getString(R.string.request_url) + object1.getString("app_icon"));// APP的图标
                appRecommendBean.setAppDescription(object1.getString("app_desc"));// APP的简介
                appRecommendBean.setAppDownUrl(object1.getString("app_url"));// APP的url
                tempList.add(appRecommendBean);
            }

            // Example: with 20 rows shown, a pull-up for page 3 that returns no items keeps the 20
            // rows, shows the no-data toast and calls setLoad(false). A page of 10 items would
            // raise the list to 30 rows.
            if (tempList.size() == 0) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.sy_no_data), Toast.LENGTH_SHORT).show();
                mPullToRefreshView.setLoad(false);
            } else {
                list.addAll(tempList);
                tempList.clear();
            }

            // After a gesture the existing adapter is refreshed. The first successful load creates
            // and binds the adapter, also when it comes from a gesture.
            if (adapter != null && (isUpdate || isLoad)) {
                adapter.notifyDataSetChanged();
            } else {
                adapter = new AppRecommendAdapter(this, R.layout.apprecommend_item, list);
                appRecommendListView.setAdapter(adapter);
            }
            isUpdate = false;
            isLoad = false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The dialog is closed after every reply, whether or not it parsed.
        cyberGoUtil.stopProgressDialog();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * 组件点击事件
     */
    private final class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.title_left:
                    AppRecommendedActivity.this.finish();
                    break;
                case R.id.title_right:
                    if (CyberGoCanst.userId > 0) {
                        intent = new Intent(AppRecommendedActivity.this, PersionCenterActivity.class);
                    } else {
                        intent = new Intent(AppRecommendedActivity.this, LoginActivity.class);
                    }
                    startActivity(intent);
                    break;
                case R.id.http_error:
                    // Allows only one retry at a time: isFinish is cleared here and set again when
                    // the handler receives message 0 or 6.
                    if (isFinish) {
                        isFinish = false;
                        requestRecommendData();
                    }
                    break;
            }
        }
    }

    /**
     * ListView的子项点击事件
     */
    private final class ListViewItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            // Uses the tapped position in list, which is the same list the adapter shows.
            Uri content_url = Uri.parse(list.get(position).getAppDownUrl());
            intent.setData(content_url);
            startActivity(intent);
        }
    }

    /**
     * 下滑刷新
     */
    private final class ScrollViewHeaderRefreshListener implements PullToRefreshView.OnHeaderRefreshListener {

        @Override
        public void onHeaderRefresh(PullToRefreshView view) {
            // After a one-second delay, restarts from page 1 as a refresh.
            mPullToRefreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    curPage = 1;
                    isUpdate = true;
                    requestRecommendData();
                }
            }, 1000);
        }
    }

    /**
     * 加载更多
     */
    private final class ScrollViewFooterRefreshListener implements PullToRefreshView.OnFooterRefreshListener {

        @Override
        public void onFooterRefresh(PullToRefreshView view) {
            // After a one-second delay, asks for the next page; if that load fails, the handler
            // takes back the increment.
            mPullToRefreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    curPage++;
                    isLoad = true;
                    requestRecommendData();
                }
            }, 1000);
        }
    }
}
