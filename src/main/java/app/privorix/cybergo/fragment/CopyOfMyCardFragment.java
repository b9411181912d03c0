/*
 * Shows the signed-in user's cards in a pull-to-refresh list. It posts the user id to the
 * card-list service, and the reply comes back through `handler`. `handler` passes it to `getData`,
 * which rebuilds `cardList` and attaches or refreshes `cardAdapter`. The `flag` field marks a
 * request started by a pull gesture, which skips the progress dialog. `already` and `isFinish`
 * record that a load has succeeded, so later replies only refresh the adapter and later failures
 * keep the rows on screen. Tapping a row opens the card detail screen, except for the placeholder
 * row shown when the list is empty.
 */
package app.privorix.cybergo.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.privorix.cybergo.activity.PersionCenterActivity;
import app.privorix.cybergo.activity.PromotionCardActivity;
import app.privorix.cybergo.adapter.MyCardAdapter;
import app.privorix.cybergo.bean.MyCardBean;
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

public class CopyOfMyCardFragment extends Fragment {

    private CyberGoUtil cyberGoUtil;
    private ListView cardListView;
    private List<MyCardBean> cardList = new ArrayList<MyCardBean>();
    private MyCardAdapter cardAdapter;
    private Intent intent;
    private LinearLayout httpError;
    private PullToRefreshView mPullToRefreshView;
    /**
     * Set true after the first reply that parses; from then on a failed request (message 6) leaves
     * the current rows visible instead of showing the error panel.
     */
    private boolean already = false;
    /**
     * Holds "down" or "up" while a pull-to-refresh reply is pending and "" for the initial load;
     * any non-empty value suppresses progress dialog messages 1 and 2.
     */
    private String flag = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_my_cards, container, false);
        cyberGoUtil = new CyberGoUtil(getActivity());

        initView(view);
        return view;
    }

    private void initView(View view) {
        cardListView = (ListView) view.findViewById(R.id.card_listview);
        httpError = (LinearLayout) view.findViewById(R.id.http_error);
        mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.parentLayout);
        // The adapter wraps this same `cardList` instance, so clearing and refilling it in
        // `getData` changes what the list shows once the adapter is notified.
        cardAdapter = new MyCardAdapter(getActivity(), cardList, R.layout.imageview);

        // The request goes out before the listeners are attached; its result arrives later as a
        // message on `handler`, not as a return value.
        httpRequest();
        cardListView.setOnItemClickListener(new CardItemClick());
        mPullToRefreshView.setOnHeaderRefreshListener(new ScrollViewHeaderRefreshListener());
        mPullToRefreshView.setOnFooterRefreshListener(new ScrollViewFooterRefreshListener());
    }

    private void httpRequest() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", CyberGoCanst.userId + "");

        // Only a non-refresh request opens the progress dialog, and the matching close (message 2)
        // is sent under the same condition.
        if (!("down".equals(flag) || "up".equals(flag))) {
            handler.sendEmptyMessage(1);
        }
        try {
            HttpSendMothod.requestPost(CyberGoCanst.REQUEST_URL + "/service!myCardList.do",
                    handler, params);
        } catch (Exception e) {
            e.printStackTrace();
            // If posting throws, this closes the dialog opened above, again only for a non-refresh
            // request.
            if (!("down".equals(flag) || "up".equals(flag))) {
                handler.sendEmptyMessage(2);
            }
        }
    }

    // 0: response received, 1: show progress, 2: hide progress, 6: request failed
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    cyberGoUtil.startProgressDialogCancel(getString(R.string.sy_internet_reminder_1)
                            .toString());
                    break;
                case 0:
                    getData((String) (msg.obj));
                    break;
                case 6:
                    // Before any successful load the error panel is shown; after one, the old rows
                    // stay.
                    if (!already) {
                        httpError.setVisibility(View.VISIBLE);
                    }
                    if (!("down".equals(flag) || "up".equals(flag))) {
                        handler.sendEmptyMessage(2);
                    }
                    break;
                case 2:
                    cyberGoUtil.stopProgressDialog();
                    break;
            }
        }
    };

    public void getData(String jsonStr) {
        // Clearing first means that a parse failure below leaves an empty list.
        cardList.clear();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // A reply with no "message" key falls back to an empty array and ends with the
            // placeholder row.
            String message = "[]";

            if (jsonObject.has("message")) {
                message = jsonObject.getString("message");
            }
            // `getString` returns the value as text, so the array is parsed again from that
            // string.
            JSONArray array = new JSONArray(message);

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                MyCardBean card = new MyCardBean();

                card.setId(object.has("id") ? object.getInt("id") : 0);
                // Each value is appended to REQUEST_URL, so "/img/a.png" becomes REQUEST_URL +
                // "/img/a.png". A missing key leaves only the base URL; a missing or empty barcode
                // stays "", which the adapter reads as no barcode.
                card.setCardName(CyberGoCanst.REQUEST_URL
                        + (object.has("card_name") ? object.getString("card_name") : ""));
                card.setCardImgBack(CyberGoCanst.REQUEST_URL
                        + (object.has("card_img_back") ? object.getString("card_img_back") : ""));
                String barcode = object.has("card_img_barcode") ? object.getString("card_img_barcode")
                        : "";
                card.setCardImgBarcode(barcode.equals("") ? "" : CyberGoCanst.REQUEST_URL + barcode);
                cardList.add(card);
            }

            // An empty result gets one row whose name is the reminder text; `CardItemClick`
            // recognises the placeholder by comparing against that same string.
            if (cardList.size() == 0) {
                MyCardBean card = new MyCardBean();

                card.setCardName(getString(R.string.sy_reminder_3).toString());
                cardList.add(card);
            }
            // A refresh reply only notifies the adapter once `isFinish` is set. Otherwise the
            // adapter is attached and the dialog closed; for example, if the first load fails to
            // parse and the user then pulls down, this branch attaches it.
            if (("down".equals(flag) || "up".equals(flag)) && isFinish) {
                cardAdapter.notifyDataSetChanged();
            } else {
                cardListView.setAdapter(cardAdapter);
                isFinish = true;
                handler.sendEmptyMessage(2);
            }
            // Cleared so that a later request is treated as a normal load unless a refresh sets it
            // again.
            flag = "";
            already = true;
            httpError.setVisibility(View.GONE);
        } catch (JSONException e) {
            // The list was cleared above, so the list view is told.
            cardAdapter.notifyDataSetChanged();
            if (!("down".equals(flag) || "up".equals(flag))) {
                handler.sendEmptyMessage(2);
            }
            httpError.setVisibility(View.VISIBLE);
            e.printStackTrace();
        }
    }

    /**
     * True once `cardAdapter` has been attached to `cardListView`.
     */
    boolean isFinish = false;

    public class CardItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A tap on the placeholder row does nothing.
            if (cardList.get(position).getCardName()
                    .equals(getString(R.string.sy_reminder_3).toString())) {

            } else {
                intent = new Intent(getActivity(), PromotionCardActivity.class);
                intent.putExtra("imageUrl", cardList.get(position).getImageUrl());
                // The numeric id is sent as a string extra.
                intent.putExtra("id", cardList.get(position).getId() + "");
                startActivity(intent);
            }
        }
    }

    public class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    getActivity().finish();
                    break;
                case R.id.title_right:
                    // Both branches open `PersionCenterActivity`, whatever `userId` is.
                    if (CyberGoCanst.userId == 0) {
                        Intent intent = new Intent(getActivity(), PersionCenterActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), PersionCenterActivity.class);
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private final class ScrollViewHeaderRefreshListener implements
            PullToRefreshView.OnHeaderRefreshListener {

        @Override
        public void onHeaderRefresh(PullToRefreshView view) {
            // Waits 1000 ms, marks the request as a refresh, sends it, and closes the header at
            // once rather than when the reply arrives.
            mPullToRefreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    flag = "down";
                    httpRequest();
                    mPullToRefreshView.onHeaderRefreshComplete();
                }
            }, 1000);
        }
    }

    /**
     * 底部刷新
     */
    private final class ScrollViewFooterRefreshListener implements
            PullToRefreshView.OnFooterRefreshListener {

        @Override
        public void onFooterRefresh(PullToRefreshView view) {
            // After 1000 ms, sets `flag` to "up" and closes the footer without sending a request;
            // `flag` stays "up" until a reply parses.
            mPullToRefreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    flag = "up";
                    mPullToRefreshView.onFooterRefreshComplete();
                }
            }, 1000);
        }
    }

}
