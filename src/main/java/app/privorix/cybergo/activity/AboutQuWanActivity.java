/*
 * Shows a static About page whose title, launcher icon, app name, description, contact lines and
 * company name all come from resources; only the version line is read from the package manager.
 * The back arrow finishes the activity, in the same way as the back key.
 */
package app.privorix.cybergo.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrolor.go.jp.R;

public class AboutQuWanActivity extends MyActivity{

    private ImageView titleLeft , logoImg;
    private TextView titleCenter , appName , versionCode , content , wxNum , phoneNum , comName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutour);
        initView();
    }
    private void initView(){
        titleLeft = (ImageView) findViewById(R.id.title_left);
        titleCenter = (TextView) findViewById(R.id.title_center);
        logoImg = (ImageView) findViewById(R.id.logoImg);
        appName = (TextView) findViewById(R.id.appName);
        versionCode = (TextView) findViewById(R.id.versionCode);
        content = (TextView) findViewById(R.id.content);
        wxNum = (TextView) findViewById(R.id.wxNum);
        phoneNum = (TextView) findViewById(R.id.phoneNum);
        comName = (TextView) findViewById(R.id.comName);

        titleLeft.setOnClickListener(new Back());
        titleCenter.setText(R.string.about_qw);
        logoImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher));
        appName.setText(R.string.app_name);
        try {
            // The version is read from the installed package named "com.talrolor.go.jp". If no
            // such package is found, the exception is caught and the field keeps its layout text.
            versionCode.setText("V " + getPackageManager().getPackageInfo("com.talrolor.go.jp", 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        content.setText(R.string.about_content);
        // The about_wx and about_phone strings are parsed as HTML, so those resources may carry
        // markup; the other texts are set as plain strings.
        wxNum.setText(Html.fromHtml(getResources().getString(R.string.about_wx)));
        phoneNum.setText(Html.fromHtml(getResources().getString(R.string.about_phone)));
        comName.setText(R.string.about_company);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        this.finish();
    }


    /**
     * Click handler for the back arrow; it closes the page the same way the back key does.
     */
    private class Back implements View.OnClickListener{
        @Override
        public void onClick(View arg0) {
            AboutQuWanActivity.this.finish();
        }
    }
}
