/*
 * Shows the detail page for one location whose id arrives as the "id" intent extra. onCreate binds
 * the views, then init registers the activity with MyActivityManager and posts a request to the
 * server's locationDetail endpoint, passing the handler along. The handler shows or hides a
 * progress dialog and routes a String carried by a what 0 message into getData. getData fills the
 * address, hours, rating, picture, title and name, stores the coordinates and image list in
 * fields, and appends a JSON fragment to the shared CyberGoCanst.loc_info. Taps on the image and
 * the address then reuse those stored fields to open the image viewer or the map.
 */
package app.privorix.cybergo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import app.privorix.cybergo.layout.SildingFinishLayout;
import app.privorix.cybergo.listener.SildingListener;
import app.privorix.cybergo.net.HttpSendMothod;
import app.privorix.cybergo.util.CyberGoCanst;
import app.privorix.cybergo.util.CyberGoUtil;
import app.privorix.cybergo.util.MyActivityManager;

import com.talrolor.go.jp.R;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONObject;

public class ATMInfoActivity extends MyActivity {

    private ImageView title_left, title_right, info_image;
    private TextView title_center, info_name, info_address, info_phone,
            info_time;
    private RatingBar info_score;
    private FinalBitmap finalBitmap;
    private CyberGoUtil cyberGoUtil;
    private Map<String, String> params;
    private Intent intent = null;
    /**
     * Longitude and latitude from the reply. Both stay empty until getData finds them, and the
     * address icons and the address tap act only when both are non-empty.
     */
    private String locLng = "";
    private String locLat = "";
    /**
     * Raw imgModelList JSON text from the reply, or "[]" when the key is absent; it is handed to
     * the image viewer on tap.
     */
    private String imageUrl = "";
    boolean info = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_atminfo_detail);
        initViews();
        init();
    }

    private void initViews() {
        title_left = (ImageView) findViewById(R.id.title_left);
        title_right = (ImageView) findViewById(R.id.title_right);
        title_center = (TextView) findViewById(R.id.title_center);
        info_image = (ImageView) findViewById(R.id.info_image);
        info_name = (TextView) findViewById(R.id.info_name);
        info_address = (TextView) findViewById(R.id.info_address);
        info_phone = (TextView) findViewById(R.id.info_phone);
        info_time = (TextView) findViewById(R.id.info_time);
        info_score = (RatingBar) findViewById(R.id.info_score);
        // The phone row is hidden on this page, even though getData still fills its text.
        info_phone.setVisibility(View.GONE);
        // The swipe-to-finish container receives a SildingListener built on this activity and uses
        // the scroll view as its touch view.
        SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.promotionDetailSilding);
        mSildingFinishLayout.setOnSildingFinishListener(new SildingListener(this));
        mSildingFinishLayout.setTouchView(findViewById(R.id.scrollview));
        // The right title button is hidden, yet its icon and click target still follow the login
        // state. A userId of 0 selects login_btn and LoginActivity; any other value selects
        // vip_btn and the personal center.
        title_right.setVisibility(View.INVISIBLE);
        if(CyberGoCanst.userId == 0){
            title_right.setImageDrawable(getResources().getDrawable(R.drawable.login_btn));
        }else{
            title_right.setImageDrawable(getResources().getDrawable(R.drawable.vip_btn));
        }
        ClickListener cl = new ClickListener();
        title_left.setOnClickListener(cl);
        title_right.setOnClickListener(cl);
        info_image.setOnClickListener(cl);
        info_address.setOnClickListener(cl);
    }

    private void init() {
        params = new HashMap<String, String>();
        MyActivityManager mam = MyActivityManager.getInstance();
        // Registers this activity on the shared MyActivityManager stack before the request goes
        // out.
        mam.pushOneActivity(this);
        cyberGoUtil = new CyberGoUtil(this);
        finalBitmap = FinalBitmap.create(this);
        // This call must come after params and cyberGoUtil are created, because httpRequest and
        // the handler use both.
        httpRequest();

    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    getData((String) msg.obj);
                    break;
                case 1:
                    cyberGoUtil.startProgressDialogCancel(getResources().getString(R.string.network));
                    break;
                case 2:
                    cyberGoUtil.stopProgressDialog();
                    break;
                case 6:
                    handler.sendEmptyMessage(2);
                    break;
                default:
                    break;
            }
        }
    };

    private void httpRequest() {
        // The id extra is the only POST parameter. The map is cleared after the call, so it holds
        // nothing between requests.
        params.put("id", getIntent().getStringExtra("id"));
        // The dialog is requested before posting so that it covers the wait. If requestPost
        // throws, code 2 closes the dialog at once.
        handler.sendEmptyMessage(1);
        try {
            HttpSendMothod.requestPost(
                    getResources().getString(R.string.request_url)
                            + "/service!locationDetail.do", handler, params);
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(2);
        }
        params.clear();

    }

    /**
     * 处理返回的json
     */
    public void getData(String jsonStr) {
        try {
            // The expected reply is an object whose code is "200" and whose message is itself JSON
            // text holding lModel as an object, plus imgModelList. Any other code takes the
            // failure branch and shows a toast.
            JSONObject jsonObject = new JSONObject(jsonStr);
            String code = jsonObject.has("code") ? jsonObject
                    .getString("code") : "";
            String message = jsonObject.has("message") ? jsonObject
                    .getString("message") : "";
            if (code.equals("200")) {
                JSONObject object = new JSONObject(message);
                String lModel = object.has("lModel") ? object
                        .getString("lModel") : "[]";
                JSONObject lModelObject = new JSONObject(lModel);
                locLng = lModelObject.has("loc_lng_google") ? lModelObject
                        .getString("loc_lng_google") : "";
                locLat = lModelObject.has("loc_lat_google") ? lModelObject
                        .getString("loc_lat_google") : "";
                // Appends a one-element array such as
                // [{"id":12,"loc_name_cn":"A",...,"loc_type":4}] to the shared loc_info string. A
                // missing id becomes 0 and a missing loc_type becomes 4, and values are placed
                // between the quotes as they are. Each successful load adds to the string rather
                // than replacing it.
                CyberGoCanst.loc_info += "[{";
                CyberGoCanst.loc_info += "\"id\":"
                        + (lModelObject.has("id") ? lModelObject.getInt("id") : 0);
                CyberGoCanst.loc_info += ",\"loc_name_cn\":\""
                        + (lModelObject.has("loc_name_cn") ? lModelObject.getString("loc_name_cn") : "") + "\"";
                CyberGoCanst.loc_info += ",\"loc_address_cn\":\""
                        + (lModelObject.has("loc_address_cn") ? lModelObject.getString("loc_address_cn") : "") + "\"";
                CyberGoCanst.loc_info += ",\"loc_lat_google\":\"" + locLat + "\"";
                CyberGoCanst.loc_info += ",\"loc_lng_google\":\"" + locLng + "\"";
                CyberGoCanst.loc_info += ",\"loc_type\":"
                        + (lModelObject.has("loc_type") ? lModelObject.getInt("loc_type"): 4);
                CyberGoCanst.loc_info += "}]";
                // Address, phone and hours pass through CyberGoUtil.changLocInfoNull before
                // display; a missing key enters it as an empty string.
                info_address
                        .setText(CyberGoUtil
                                .changLocInfoNull(lModelObject
                                        .has("loc_address_cn") ? lModelObject
                                        .getString("loc_address_cn") : ""));
                info_phone
                        .setText(CyberGoUtil
                                .changLocInfoNull(lModelObject.has("loc_tel") ? lModelObject
                                        .getString("loc_tel") : ""));
                info_time
                        .setText(CyberGoUtil
                                .changLocInfoNull(lModelObject
                                        .has("loc_onhours") ? lModelObject
                                        .getString("loc_onhours") : ""));
                // The rating is raised to at least 1. A loc_star of 0 or 1 gives 1, a loc_star of
                // 4 gives 4, and a missing key gives 1.
                info_score
                        .setRating(lModelObject.has("loc_star")
                                && lModelObject.getInt("loc_star") > 1 ? lModelObject
                                .getInt("loc_star") : 1);
                // The remaining fields come from a second parse of message after
                // CyberGoUtil.changLocInfo. The coordinates, address, phone, hours and loc_info
                // above came from the unchanged text.
                message = CyberGoUtil.changLocInfo(message);
                object = new JSONObject(message);
                lModel = object.has("lModel") ? object.getString("lModel")
                        : "[]";
                lModelObject = new JSONObject(lModel);
                String img = object.has("imgModelList") ? object
                        .getString("imgModelList") : "[]";
                imageUrl = img;
                // loc_img is read without a has check and appended to request_url. If the key is
                // missing, the JSONException jumps to the catch, so title and name stay unset
                // while the dialog is still closed at the end.
                finalBitmap
                        .display(
                                info_image,
                                getResources().getString(R.string.request_url)
                                        + lModelObject.getString("loc_img"));
                title_center
                        .setText(lModelObject.has("loc_name_cn") ? lModelObject
                                .getString("loc_name_cn") : "");
                info_name
                        .setText(lModelObject.has("loc_name_cn") ? lModelObject
                                .getString("loc_name_cn") : "");

                // The locator and arrow icons are added only when both coordinates exist, which is
                // the same condition under which tapping the address opens the map.
                if (!locLng.equals("") && !locLat.equals("")) {
                    Resources res = getResources();
                    Drawable img_off = res.getDrawable(R.drawable.to_right);
                    Drawable img_left = res.getDrawable(R.drawable.wp_meishidetail_dingwei);
                    // setCompoundDrawables draws only drawables that have bounds, so each drawable
                    // is sized here to its minimum width and height.
                    img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
                    img_left.setBounds(0, 0, img_left.getMinimumWidth(), img_left.getMinimumHeight());
                    info_address.setCompoundDrawables(img_left, null, img_off, null);
                }

            } else {
                // The failure path closes the dialog itself and returns, so the shared code 2 at
                // the end is not sent a second time.
                handler.sendEmptyMessage(2);
                Toast.makeText(
                        getApplicationContext(),
                        getResources().getString(
                                R.string.sy_login_activity_request_faild), Toast.LENGTH_LONG)
                        .show();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        // Reached after success or after any caught exception, so the progress dialog is dismissed
        // in both cases.
        handler.sendEmptyMessage(2);
    }

    private final class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    ATMInfoActivity.this.finish();
                    break;
                case R.id.title_right:
                    if(CyberGoCanst.userId == 0){
                        intent = new Intent(ATMInfoActivity.this,LoginActivity.class);
                        startActivity(intent);
                    }else{
                        intent = new Intent(ATMInfoActivity.this,PersionCenterActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.info_image:
                    intent = new Intent();
                    intent.setClass(ATMInfoActivity.this,PullDownActivity.class);
                    intent.putExtra("imageUrl",imageUrl);
                    // The image list JSON goes both into the intent extra and into the static
                    // CyberGoCanst.imageList.
                    CyberGoCanst.imageList = imageUrl;
                    startActivity(intent);
                    break;
                case R.id.info_address:
                    if (!locLng.equals("") && !locLat.equals("")) {
                        // MapActivity receives its target through static fields: the search type
                        // is cleared and the stored coordinates are copied in.
                        // FLAG_ACTIVITY_CLEAR_TOP brings forward an existing MapActivity in the
                        // task and removes the activities above it.
                        CyberGoCanst.map_search_type = "";
                        CyberGoCanst.LOCLNG = locLng;
                        CyberGoCanst.LOCLAT = locLat;
                        intent = new Intent(ATMInfoActivity.this, MapActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    break;
                default:
                    break;

            }
        }

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // finish runs after the default back handling, which by itself already finishes this
        // activity.
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the reference to the last launch intent when the activity is torn down.
        intent = null;
    }
}
