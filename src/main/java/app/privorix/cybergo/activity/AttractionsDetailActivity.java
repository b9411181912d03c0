/*
 * Shows a bundled HTML page about attractions in a WebView with JavaScript enabled, after
 * registering the screen with MyActivityManager.
 */
package app.privorix.cybergo.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;

import app.privorix.cybergo.util.MyActivityManager;

import com.talrolor.go.jp.R;

/**
 * 景点详情界面
 */
public class AttractionsDetailActivity extends MyActivity {
    private WebView attractions;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attractions_detail);
        MyActivityManager mam = MyActivityManager.getInstance();
        mam.pushOneActivity(this);
        initView();
    }

    /**
     * 初始化控件
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void initView() {
        attractions = (WebView) findViewById(R.id.attractions);

        attractions.getSettings().setJavaScriptEnabled(true);

        // The page is read from the app's assets folder, so it loads without a network request.
        attractions.loadUrl("file:///android_asset/gl1.html");
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
